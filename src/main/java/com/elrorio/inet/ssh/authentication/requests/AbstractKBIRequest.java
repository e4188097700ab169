/*
 * Runs keyboard-interactive authentication. It sends the opening request, then answers each info
 * request from the server with a response that a subclass builds in processServerRequest, until
 * the server sends something else, which must be success. onStart adds the info-request type to
 * the messages the session recognises, so those messages can arrive.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @see AuthenticationRequest
 */
public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {

	public static final String NAME = "keyboard-interactive";
	protected static final String CHARSET_NAME = "US-ASCII";


	protected AbstractKBIRequest() {
		super();
	}

	protected AbstractKBIRequest(AbstractKBIRequest that) {
		super(that);
	}

	protected void onStart() {
		super.onStart();
		session.registerMessage(SshMsgUserauthInfoRequest.TYPE,
			SshMsgUserauthInfoRequest.class);
	}

	/**
	 * Each loop turn reads one reply. A reply that is not an info request ends the exchange
	 * through assertSuccess, and the loop also stops once the task is canceled.
	 */
	protected void execute() throws Exception {
		Message initialRequest = getInitialRequestMessage();
		session.sendMessage(initialRequest);
		do {
			Message response = receiveResponse();
			if (!(response instanceof SshMsgUserauthInfoRequest)) {
				assertSuccess(response);
				return;
			}
			Message clientResponse = processServerRequest((SshMsgUserauthInfoRequest) response);
			session.sendMessage(clientResponse);
		} while (canceled.isFalse());
	}

	protected abstract Message processServerRequest(SshMsgUserauthInfoRequest serverRequest)
		throws IOException;

	protected Message getInitialRequestMessage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The method's own fields are a language tag and a submethods list, and both are sent
		// empty.
		SshString.writeValue(new byte[0], out);
		SshString.writeValue(new byte[0], out);
		return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
			out.toByteArray());
	}

	protected void assertIsInfoRequest(Message msg)
		throws AuthenticationException {
		if (msg instanceof SshMsgUserauthInfoRequest) {
			return;
		}
		throw new AuthenticationException("unexpected server response: " + msg);
	}

}
