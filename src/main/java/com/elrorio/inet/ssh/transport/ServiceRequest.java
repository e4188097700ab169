package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

/**
 * Asks the server for a service (RFC 4253, section 10) and waits for its acceptance. After
 * <code>run</code>, <code>getError</code> is null on success.
 */
public class ServiceRequest extends AbstractTask {

    private String serviceName;
    private TransportClient session;
    private Throwable error;


    public ServiceRequest() {
        super();
    }

    /**
     * Sets the name of the service, e.g. "ssh-userauth".
     */
    public void setServiceName(String serviceName) {
        Assert.isValidString(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Sets the transport to ask through.
     */
    public void setSession(TransportClient session) {
        Assert.notNull(session);
        this.session = session;
    }

    /**
     * Gets the failure of the last run; null if it succeeded.
     */
    public Throwable getError() {
        return error;
    }

    protected void onStart() {
        super.onStart();
        error = null;
    }

    protected void execute() throws Exception {
        Assert.isValidState((serviceName != null) && (session != null), "invalid request state");
        session.registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        session.sendMessage(new SshMsgServiceRequest(serviceName));
        Message response = session.receiveMessage();
        if (!(response instanceof SshMsgServiceAccept))
            throw new TransportException("unexpected server response: " + response);
        if (!serviceName.equals(((SshMsgServiceAccept) response).getServiceName()))
            throw new TransportException("service not accepted: " + serviceName);
    }

    protected void onError(Throwable e) {
        error = e;
    }

}
