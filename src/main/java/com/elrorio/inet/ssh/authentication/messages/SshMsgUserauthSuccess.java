package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sent by the server to notify the client of successful authentication
 * @see SshMsgUserauthFailure
 * @see SshMsgUserauthRequest
 */
public final class SshMsgUserauthSuccess extends Message {

	/**
	 * Success carries no payload beyond the message number.
	 */
	public static final int TYPE = 52;


	/**
	 * Reads nothing from the stream; only the null check applies.
	 */
	public static SshMsgUserauthSuccess readFrom(InputStream in) {
		Assert.notNull(in);
		return new SshMsgUserauthSuccess();
	}

	public SshMsgUserauthSuccess() {
		super(TYPE);
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
	}

	public String toString() {
		return "SSH_MSG_USERAUTH_SUCCESS";
	}

}
