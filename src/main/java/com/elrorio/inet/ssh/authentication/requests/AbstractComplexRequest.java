package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A request made of other requests, which run with this request's user, service and session.
 *
 * @see AuthenticationRequest
 */
public abstract class AbstractComplexRequest extends AbstractAuthenticationRequest {

    /**
     * Time to wait between two requests, in milliseconds.
     */
    private static final long PAUSE_TIME = 100;

    /**
     * The requests (AuthenticationRequest) in the order they run.
     */
    protected final List requests;


    protected AbstractComplexRequest() {
        super();
        requests = new ArrayList();
    }

    /**
     * The requests of that are cloned, so two copies never run the same request.
     */
    protected AbstractComplexRequest(AbstractComplexRequest that) {
        super(that);
        requests = new ArrayList();
        for (Iterator i = that.requests.iterator(); i.hasNext();) {
            requests.add(((AuthenticationRequest) i.next()).clone());
        }
    }

    public void addRequest(AuthenticationRequest request) {
        Assert.notNull(request);
        requests.add(request);
    }

    public void removeRequest(AuthenticationRequest request) {
        requests.remove(request);
    }

    /**
     * Runs the request with this request's user, service and session, and takes its error (null
     * on success) as this request's error.
     */
    protected void executeRequest(AuthenticationRequest request) {
        request.setUser(user);
        request.setServiceName(serviceName);
        request.setTransportSession(session);
        request.run();
        error = request.getError();
    }

    protected void pause() throws InterruptedException {
        Thread.sleep(PAUSE_TIME);
    }

}
