/*
 * Performs public-key authentication in two rounds over the same transport session. The first
 * request names the key algorithm and public key without a signature, and the server must answer
 * with the key-accepted message registered in onStart, or the attempt fails. The second request
 * repeats those fields with the flag set and adds a signature made with the user's private key
 * over the session identifier and the request fields; assertSuccess judges its reply. Both rounds
 * derive the key format from the key pair's algorithm name.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;

/**
 * @see AuthenticationRequest
 */
public class PublicKeyRequest extends AbstractAuthenticationRequest {

	public static final String NAME = "publickey";
	private static final String CHARSET_NAME = "US-ASCII";


	public PublicKeyRequest() {
		super();
	}

	public PublicKeyRequest(PublicKeyRequest that) {
		super(that);
	}

	public Object clone() {
		return new PublicKeyRequest(this);
	}

	protected void onStart() {
		super.onStart();
		session.registerMessage(SshMsgUserauthPkOk.TYPE,
			SshMsgUserauthPkOk.class);
	}

	/**
	 * Any reply to the first query other than key-accepted ends the attempt with
	 * AuthenticationException before the private key is used to sign.
	 */
	protected void execute() throws Exception {
		Message initialRequest = getInitialRequestMessage();
		session.sendMessage(initialRequest);
		Message response = receiveResponse();
		assertInitialSuccess(response);
		Message mainRequest = getMainRequestMessage();
		session.sendMessage(mainRequest);
		response = receiveResponse();
		assertSuccess(response);

	}

	private Message getInitialRequestMessage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SshBoolean.FALSE.writeTo(out);
		KeyFormat keyFormat = getKeyFormat();
		SshString.writeValue(keyFormat.getAlgorithm().getBytes(CHARSET_NAME),
			out);
		KeyPair kp = user.getKeyPair();
		byte[] keyData = keyFormat.format(kp.getPublic());
		SshString.writeValue(keyData, out);
		return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
			out.toByteArray());
	}

	private Message getMainRequestMessage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The true flag tells the server that a signature follows the key.
		SshBoolean.TRUE.writeTo(out);
		KeyFormat keyFormat = getKeyFormat();
		SshString.writeValue(keyFormat.getAlgorithm().getBytes(CHARSET_NAME),
			out);
		KeyPair kp = user.getKeyPair();
		byte[] keyData = keyFormat.format(kp.getPublic());
		SshString.writeValue(keyData, out);
		SshString.writeValue(getSignature(), out);
		return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
			out.toByteArray());
	}

	/**
	 * A new factory is created on each call, and the key format is chosen from the public key's
	 * algorithm name.
	 */
	private KeyFormat getKeyFormat() throws TransportException {
		AlgorithmFactory registry = new AlgorithmFactory();
		String algorithm = user.getKeyPair().getPublic().getAlgorithm();
		return registry.getSshKeyFormat(algorithm);
	}

	/**
	 * Builds the signed data from the session identifier and the request message type byte,
	 * followed by the main request's fields in the same order, so the server can rebuild and
	 * verify it. Changing a field here or in getMainRequestMessage without matching it in the
	 * other breaks verification.
	 */
	private byte[] getSignature() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SshString.writeValue(session.getSessionId(), out);
		SshByte.writeIntTo(SshMsgUserauthRequest.TYPE, out);
		// user name is encoded as in the request message itself
		SshString.writeValue(user.getName().getBytes("UTF-8"), out);
		SshString.writeValue(serviceName.getBytes(CHARSET_NAME), out);
		SshString.writeValue(NAME.getBytes(CHARSET_NAME), out);
		SshBoolean.writeBooleanTo(true, out);
		KeyFormat keyFormat = getKeyFormat();
		SshString.writeValue(keyFormat.getAlgorithm().getBytes(CHARSET_NAME),
			out);
		byte[] keyData = keyFormat.format(user.getKeyPair().getPublic());
		SshString.writeValue(keyData, out);
		return keyFormat.sign(out.toByteArray(), user.getKeyPair().getPrivate());
	}

	private void assertInitialSuccess(Message response)
		throws AuthenticationException {
		if (response instanceof SshMsgUserauthPkOk) {
			return;
		}
		throw new AuthenticationException("unexpected server response: " +
			response);
	}

}
