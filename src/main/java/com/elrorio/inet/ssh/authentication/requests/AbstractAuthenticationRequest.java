/*
 * Holds the state and shared steps for one SSH user-authentication attempt run as a task. A caller
 * sets the user, the service name and the transport session before running it, and isValid checks
 * all three. onStart resets the outcome and registers the failure, success and banner message
 * types with the session. A subclass's execute then sends its request and reads the replies
 * through receiveResponse and assertSuccess, and onDone marks the attempt successful exactly when
 * onError has recorded no error. The copy constructor carries over only the configuration and not
 * the outcome, so clones start fresh.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

/**
 * @see AuthenticationRequest
 */
public abstract class AbstractAuthenticationRequest extends AbstractTask implements AuthenticationRequest {

	protected User user;
	protected String serviceName;
	protected TransportClient session;
	protected boolean successful;
	protected String banner;
	protected Throwable error;


	protected AbstractAuthenticationRequest() {
		super();
	}

	protected AbstractAuthenticationRequest(AbstractAuthenticationRequest that) {
		super();
		user = that.user;
		serviceName = that.serviceName;
		session = that.session;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @throws IllegalArgumentException if the given argument is null or empty
	 */
	public void setServiceName(String name) {
		Assert.isValidString(name);
		this.serviceName = name;
	}

	public TransportClient getTransportSession() {
		return session;
	}

	/**
	 * @throws NullPointerException if the given argument is null
	 */
	public void setTransportSession(TransportClient session) {
		Assert.notNull(session);
		this.session = session;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public boolean isValid() {
		return (user != null) && (serviceName != null) && (session != null);
	}

	public String getBanner() {
		return banner;
	}

	public Throwable getError() {
		return error;
	}

	public abstract Object clone();

	protected void assertIsValid() {
		Assert.isValidState(isValid(), "invalid request state");
	}

	protected void onStart() {
		super.onStart();
		successful = false;
		// Banner text is appended to this field, so it must start as an empty string rather than
		// null.
		banner = "";
		session.registerMessage(SshMsgUserauthFailure.TYPE,
			SshMsgUserauthFailure.class);
		session.registerMessage(SshMsgUserauthSuccess.TYPE,
			SshMsgUserauthSuccess.class);
		session.registerMessage(SshMsgUserauthBanner.TYPE,
			SshMsgUserauthBanner.class);
		error = null;
	}

	protected void onDone() {
		super.onDone();
		successful = (error == null);
	}

	protected void onError(Throwable e) {
		error = e;
	}

	/**
	 * Skips null results and banner messages, appending each banner's text, and returns the first
	 * other message, so a reply handed to the caller is never a banner.
	 */
	protected Message receiveResponse() throws IOException {
		Message response;
		do {
			response = session.receiveMessage();
			if (response instanceof SshMsgUserauthBanner) {
				banner += ((SshMsgUserauthBanner) response).getMessage();
			}
		} while ((response == null) || (response instanceof SshMsgUserauthBanner));
		return response;
	}

	/**
	 * Returns only for a success message. A failure message becomes RequestFailureException, and
	 * anything else becomes a generic AuthenticationException, including method-specific replies
	 * that a subclass has not handled first.
	 */
	protected void assertSuccess(Message response)
		throws AuthenticationException {
		if (response instanceof SshMsgUserauthSuccess) {
			return;
		}
		if (response instanceof SshMsgUserauthFailure) {
			throw new RequestFailureException((SshMsgUserauthFailure) response);
		}
		throw new AuthenticationException("unexpected server response: " +
			response);
	}

}
