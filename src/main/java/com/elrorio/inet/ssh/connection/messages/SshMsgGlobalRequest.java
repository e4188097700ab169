/*
 * Carries an SSH_MSG_GLOBAL_REQUEST, which holds an ASCII request name, a want-reply flag and a
 * data section whose layout depends on the name. No channel number is involved, so accept goes
 * only to the connection dispatcher's global-request handler. writeTo emits the name as an SSH
 * string, then the flag, then the raw data. readFrom undoes this, taking whatever remains in the
 * stream as data.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Used when global request is send to the other site. Explanation of data section depends on particular requests.
 * Requested type of request is needed to decode contents.
 */
public class SshMsgGlobalRequest extends Message implements ConnectionDispatchable {

    /** Message type */
    public static final int TYPE = 80;

    private final String name;
    private final boolean wantReply;
    private final byte[] data;

    public static SshMsgGlobalRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String name = new String(SshString.readValue(in), "US-ASCII");
        boolean wantReply = SshBoolean.readBooleanFrom(in);

        // The data size comes from available(), so the stream must hold exactly this message's
        // remaining payload.
        final byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new SshMsgGlobalRequest(name, wantReply, data);
    }

    public SshMsgGlobalRequest(String name, boolean wantReply, byte[] data) {
        super(TYPE);

        // The name must be non-null because writeTo encodes it. Data is stored as given, and
        // getData returns that same array.
        Assert.notNull(name);
        this.name = name;
        this.wantReply = wantReply;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(name.getBytes("US-ASCII"), out);
        SshBoolean.writeBooleanTo(wantReply, out);
        out.write(data);
    }

    public String getName() {
        return name;
    }

    public boolean wantReply() {
        return wantReply;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_GLOBAL_REQUEST");
        buf.append(", request name: " + name);
        buf.append(", want reply: " + wantReply);
        return buf.toString();
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgGlobalRequest(this);
    }

}
