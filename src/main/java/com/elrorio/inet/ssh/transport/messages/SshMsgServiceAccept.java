package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The server's consent to a service request.
 */
public class SshMsgServiceAccept extends Message {

    public static final int TYPE = 6;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          created message
     * @throws IOException
     */
    public static SshMsgServiceAccept readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new SshMsgServiceAccept(SshString.readValue(in, "US-ASCII"));
    }


    private final String serviceName;


    /**
     * Creates the message.
     * @param serviceName   name of the service
     */
    public SshMsgServiceAccept(String serviceName) {
        super(TYPE);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(serviceName, "US-ASCII", out);
    }

    public String toString() {
        return "SSH_MSG_SERVICE_ACCEPT, service name: " + serviceName;
    }

}
