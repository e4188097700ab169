/*
 * Carries an SSH_MSG_REQUEST_FAILURE, the reply to a global request, which has no fields of its
 * own, so its wire form is only what the base class writes. readFrom consumes nothing from the
 * stream, and accept passes the message to the connection dispatcher's failure handler.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Indicates that the global request earlier has failed.
 */
public class SshMsgRequestFailure extends Message implements ConnectionDispatchable {

    /** Message type */
    public static final int TYPE = 82;

    public static SshMsgRequestFailure readFrom(InputStream in) {
        Assert.notNull(in);
        return new SshMsgRequestFailure();
    }

    public SshMsgRequestFailure() {
        super(TYPE);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgRequestFailure(this);
    }

    @Override
    public String toString() {
        return "SSH_MSG_REQUEST_FAILURE";
    }
}
