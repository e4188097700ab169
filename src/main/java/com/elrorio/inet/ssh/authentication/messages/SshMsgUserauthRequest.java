/*
 * Models the user-authentication request message: a user name, a service name and a method name,
 * followed by method-specific bytes that the request classes build. readFrom parses these fields
 * from a stream, and writeTo emits them in the same order after the base message header, so the
 * two must stay in step. The user name is UTF-8, while the service and method names are US-ASCII.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Used to request authentication from the ssh server
 * @see SshMsgUserauthFailure
 * @see SshMsgUserauthSuccess
 */
public final class SshMsgUserauthRequest extends Message {

	public static final int TYPE = 50;
	private final String user;
	private final String service;
	private final String method;
	private final byte[] data;


	/**
	 * Reads the three length-prefixed strings, then takes all bytes the stream reports as
	 * available as the method-specific data; nothing after the strings is parsed further.
	 */
	public static SshMsgUserauthRequest readFrom(InputStream in) throws IOException {
		Assert.notNull(in);
		String user = new String(SshString.readValue(in), "UTF-8");
		String service = new String(SshString.readValue(in), "US-ASCII");
		String method = new String(SshString.readValue(in), "US-ASCII");
		byte[] data = new byte[in.available()];
		IOTools.read(data, in);
		return new SshMsgUserauthRequest(user, service, method, data);
	}

	public SshMsgUserauthRequest(String user, String service, String method, byte[] data) {
		super(TYPE);
		Assert.notNull(user);
		Assert.notNull(service);
		Assert.notNull(method);
		Assert.notNull(data);
		this.user = user;
		this.service = service;
		this.method = method;
		this.data = data;
	}

	public String getUser() {
		return user;
	}

	public String getService() {
		return service;
	}

	public String getMethod() {
		return method;
	}

	public byte[] getSpecificData() {
		return data;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		SshString.writeValue(user.getBytes("UTF-8"), out);
		SshString.writeValue(service.getBytes("US-ASCII"), out);
		SshString.writeValue(method.getBytes("US-ASCII"), out);
		// The specific data is written raw, without a length prefix, because its layout differs
		// for each method.
		out.write(data);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("SSH_MSG_USERAUTH_REQUEST");
		buf.append(", user: ").append(user);
		buf.append(", service: ").append(service);
		buf.append(", method: ").append(method);
		return buf.toString();
	}

}
