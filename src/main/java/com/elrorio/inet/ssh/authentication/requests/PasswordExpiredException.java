/*
 * Signals that the server asked for a password change during password authentication, carrying the
 * non-null prompt text the server sent.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Assert;

public class PasswordExpiredException extends AuthenticationException {

	private final String promt;


	public PasswordExpiredException(String promt) {
		Assert.notNull(promt);
		this.promt = promt;
	}

	public String getPromt() {
		return promt;
	}

}
