/*
 * Sends a "none" authentication request with no method data and checks that the server answers
 * with success; a failure reply raises RequestFailureException through assertSuccess.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;

/**
 * @see AuthenticationRequest
 */
public class NoneRequest extends AbstractAuthenticationRequest {

	public static final String NAME = "none";


	public NoneRequest() {
		super();
	}

	public NoneRequest(NoneRequest that) {
		super(that);
	}

    public Object clone() {
        return new NoneRequest(this);
    }

	/**
	 * Any reply other than success surfaces as an exception thrown from execute.
	 */
	protected void execute() throws Exception {
		Message request = getRequestMessage();
		session.sendMessage(request);
		Message response = receiveResponse();
		assertSuccess(response);
	}

	private Message getRequestMessage() {
		return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
			new byte[0]);
	}

}
