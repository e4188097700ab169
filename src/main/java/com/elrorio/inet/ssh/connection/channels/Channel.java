package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.messages.ChannelMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

/**
 * An open channel of a connection. Its input stream gives the data the server sends, and asks for
 * more as it is read; its output stream sends data as far as the server's window allows, and sends
 * EOF when closed. The channel does not register itself: its creator adds it to the connection.
 */
public class Channel implements ChannelMessageDispatcher {

    protected final Parameters parameters;
    protected final Connection connection;

    private final Buffer input;
    /**
     * Bytes read from the input since the last window adjust.
     */
    private long consumed;
    /**
     * Bytes the channel may still send.
     */
    private long remoteWindow;
    private boolean eofReceived;
    private boolean eofSent;
    private boolean closeSent;
    private boolean closed;
    /**
     * The answer to the last channel request; null until it comes.
     */
    private Boolean requestReply;
    private final Object requestLock = new Object();

    private final InputStream in = new ChannelInputStream();
    private final OutputStream out = new ChannelOutputStream();


    public Channel(Parameters parameters, Connection connection) {
        Assert.notNull(parameters);
        Assert.notNull(connection);
        this.parameters = parameters;
        this.connection = connection;
        input = new Buffer((int) parameters.getLocalPacketSize());
        remoteWindow = parameters.getRemoteWindowSize();
    }


    public Parameters getParameters() {
        return parameters;
    }

    public InputStream getInputStream() throws IOException {
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        return out;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Sends CLOSE. Data already received can still be read.
     */
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
            if (closeSent) {
                return;
            }
            closeSent = true;
        }
        send(new SshMsgChannelClose(parameters.getRemoteId()));
    }

    /**
     * Sends a channel request ("exec", "subsystem" ...) and, if a reply is wanted, waits for it.
     *
     * @return false if the server answered with a failure or closed the channel
     */
    protected boolean sendRequest(String type, boolean wantReply, byte[] data) throws IOException {
        // The server answers requests in order, so one is outstanding at a time.
        synchronized (requestLock) {
            synchronized (this) {
                requestReply = null;
            }
            connection.getTransport().sendMessage(new SshMsgChannelRequest(parameters.getRemoteId(), type, wantReply, data));
            if (!wantReply) {
                return true;
            }
            synchronized (this) {
                while (requestReply == null && !closed) {
                    Connection.waitOn(this, 0);
                }
                return (requestReply != null) && requestReply.booleanValue();
            }
        }
    }


    public synchronized void onSshMsgChannelData(SshMsgChannelData msg) {
        input.append(msg.getData());
        notifyAll();
    }

    /**
     * Extended data (stderr) is dropped; its window space is given back at once.
     */
    public void onSshMsgChannelExtendedData(SshMsgChannelExtendedData msg) {
        send(new SshMsgChannelWindowAdjust(parameters.getRemoteId(), msg.getData().length));
    }

    public synchronized void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust msg) {
        remoteWindow += msg.getBytesToAdd();
        notifyAll();
    }

    public synchronized void onSshMsgChannelEof(SshMsgChannelEof msg) {
        eofReceived = true;
        notifyAll();
    }

    /**
     * Answers the server's CLOSE with one, unless this side has sent it already, and leaves the
     * connection.
     */
    public void onSshMsgChannelClose(SshMsgChannelClose msg) {
        boolean reply;
        synchronized (this) {
            closed = true;
            reply = !closeSent;
            closeSent = true;
            notifyAll();
        }
        if (reply) {
            send(new SshMsgChannelClose(parameters.getRemoteId()));
        }
        connection.removeChannel(this);
    }

    /**
     * No request of the server ("exit-status", "keepalive@openssh.com" ...) is acted on; one that
     * wants a reply gets a failure.
     */
    public void onSshMsgChannelRequest(SshMsgChannelRequest msg) {
        if (msg.wantReply()) {
            send(new SshMsgChannelFailure(parameters.getRemoteId()));
        }
    }

    public synchronized void onSshMsgChannelSuccess(SshMsgChannelSuccess msg) {
        requestReply = Boolean.TRUE;
        notifyAll();
    }

    public synchronized void onSshMsgChannelFailure(SshMsgChannelFailure msg) {
        requestReply = Boolean.FALSE;
        notifyAll();
    }


    /**
     * Sends a message whose failure the next read or write reports.
     */
    private void send(Message message) {
        try {
            connection.getTransport().sendMessage(message);
        } catch (IOException e) {
            // the transport is closed and the connection with it
        }
    }

    /**
     * Reads like a socket: blocks until data, EOF or close, for at most the read timeout of the
     * transport socket.
     */
    private int read(byte[] b, int off, int len) throws IOException {
        Assert.isValidArray(b, off, len);
        long adjust = 0;
        int count;
        synchronized (this) {
            int timeout = connection.getTransport().getSocket().getSoTimeout();
            long end = System.currentTimeMillis() + timeout;
            while (input.getLength() == 0 && !eofReceived && !closed) {
                long rest = end - System.currentTimeMillis();
                if (timeout > 0 && rest <= 0) {
                    throw new SocketTimeoutException("Read timed out");
                }
                Connection.waitOn(this, timeout > 0 ? rest : 0);
            }
            if (input.getLength() == 0) {
                return -1;
            }
            count = Math.min(len, input.getLength());
            System.arraycopy(input.getBuffer(), 0, b, off, count);
            input.delete(0, count);
            // The window is given back once half of it has been read.
            consumed += count;
            if (consumed >= parameters.getLocalWindowSize() / 2 && !eofReceived && !closed) {
                adjust = consumed;
                consumed = 0;
            }
        }
        if (adjust > 0) {
            connection.getTransport().sendMessage(new SshMsgChannelWindowAdjust(parameters.getRemoteId(), adjust));
        }
        return count;
    }

    /**
     * Sends the data in packets of at most the server's packet size, waiting for window space.
     */
    private void write(byte[] b, int off, int len) throws IOException {
        Assert.isValidArray(b, off, len);
        while (len > 0) {
            int count;
            synchronized (this) {
                while (remoteWindow == 0 && !closed) {
                    Connection.waitOn(this, 0);
                }
                if (closed || eofSent) {
                    throw new IOException("channel closed");
                }
                count = (int) Math.min(len, Math.min(remoteWindow, parameters.getRemotePacketSize()));
                remoteWindow -= count;
            }
            byte[] data = new byte[count];
            System.arraycopy(b, off, data, 0, count);
            connection.getTransport().sendMessage(new SshMsgChannelData(parameters.getRemoteId(), data));
            off += count;
            len -= count;
        }
    }

    private void sendEof() {
        synchronized (this) {
            if (eofSent || closed) {
                return;
            }
            eofSent = true;
        }
        send(new SshMsgChannelEof(parameters.getRemoteId()));
    }


    private class ChannelInputStream extends InputStream {

        public int read() throws IOException {
            byte[] b = new byte[1];
            return (Channel.this.read(b, 0, 1) < 0) ? -1 : (b[0] & 0xff);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            return Channel.this.read(b, off, len);
        }

        public int available() {
            synchronized (Channel.this) {
                return input.getLength();
            }
        }

    }

    private class ChannelOutputStream extends OutputStream {

        public void write(int b) throws IOException {
            Channel.this.write(new byte[]{(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            Channel.this.write(b, off, len);
        }

        /**
         * Sends EOF; the channel stays open for reading.
         */
        public void close() {
            sendEof();
        }

    }


    /**
     * The numbers both sides gave a channel when it was opened.
     */
    public static class Parameters {

        private final long localId;
        private final long localWindowSize;
        private final long localPacketSize;
        private final long remoteId;
        private final long remoteWindowSize;
        private final long remotePacketSize;


        public Parameters(String type, long localId, long localWindowSize, long localPacketSize,
                          long remoteId, long remoteWindowSize, long remotePacketSize) {
            this.localId = localId;
            this.localWindowSize = localWindowSize;
            this.localPacketSize = localPacketSize;
            this.remoteId = remoteId;
            this.remoteWindowSize = remoteWindowSize;
            this.remotePacketSize = remotePacketSize;
        }

        public long getLocalId() {
            return localId;
        }

        public long getLocalWindowSize() {
            return localWindowSize;
        }

        public long getLocalPacketSize() {
            return localPacketSize;
        }

        public long getRemoteId() {
            return remoteId;
        }

        public long getRemoteWindowSize() {
            return remoteWindowSize;
        }

        public long getRemotePacketSize() {
            return remotePacketSize;
        }

    }

}
