/*
 * Performs password authentication: it sends the user's password in one request and reads one
 * reply. Besides the usual success and failure replies, it registers the password-change request
 * type in onStart and turns that reply into PasswordExpiredException, which carries the server's
 * prompt.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @see AuthenticationRequest
 */
public class PasswordRequest extends AbstractAuthenticationRequest {

	public static final String NAME = "password";
	private static final String CHARSET_NAME = "UTF-8";


	public PasswordRequest() {
		super();
	}

	public PasswordRequest(PasswordRequest that) {
		super(that);
	}

	public Object clone() {
		return new PasswordRequest(this);
	}

	protected void onStart() {
		super.onStart();
		session.registerMessage(SshMsgUserauthPasswdChangeReq.TYPE,
			SshMsgUserauthPasswdChangeReq.class);
	}

	protected void execute() throws Exception {
		Message request = getRequestMessage();
		session.sendMessage(request);
		Message response = receiveResponse();
		assertSuccess(response);
	}

	/**
	 * The password-change check has to come before the base check, which would otherwise report
	 * that message as an unexpected response.
	 */
	protected void assertSuccess(Message response)
		throws AuthenticationException {
		if (response instanceof SshMsgUserauthPasswdChangeReq) {
			String promt = ((SshMsgUserauthPasswdChangeReq) response).getPromt();
			throw new PasswordExpiredException(promt);
		}
		super.assertSuccess(response);
	}

	private Message getRequestMessage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The false flag marks this as a plain login rather than a password change, so only the
		// current password follows, UTF-8 encoded.
		SshBoolean.FALSE.writeTo(out);
		SshString.writeValue(user.getPassword().getBytes(CHARSET_NAME), out);
		return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
			out.toByteArray());
	}

}
