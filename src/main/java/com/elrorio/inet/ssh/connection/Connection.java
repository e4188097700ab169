package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.ChannelDispatchable;
import com.elrorio.inet.ssh.connection.messages.ConnectionDispatchable;
import com.elrorio.inet.ssh.connection.messages.ConnectionMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The SSH connection protocol (RFC 4254) over an authenticated transport. A reader thread, started
 * by <code>start</code>, reads every message and hands it to the dispatcher: channel messages go
 * to their channel, channel opens from the server to the handler of their type, and replies to the
 * threads waiting in <code>requestChannel</code> and <code>sendGlobalRequest</code>.
 */
public class Connection {

    protected final Transport transport;
    protected final SshLogger logger;
    protected ConnectionMessageDispatcher dispatcher;

    private final Sequence channelIds = new Sequence();
    private final Map handlers = new HashMap();
    /**
     * Guards channels, pending and openReplies, and is notified when an open is answered.
     */
    private final Map channels = new HashMap();
    /**
     * Messages that arrive for a channel between its confirmation and addChannel, by channel id.
     */
    private final Map pending = new HashMap();
    private final Map openReplies = new HashMap();
    private final Object globalRequestLock = new Object();
    private final List globalReplies = new LinkedList();
    private volatile boolean closed;


    /**
     * Registers the connection messages with the transport. The reader thread starts only with
     * <code>start</code>, so a subclass can set the dispatcher first.
     */
    public Connection(Transport transport, ConnectionConfiguration config) {
        Assert.notNull(transport);
        Assert.notNull(config);
        this.transport = transport;
        this.logger = config.createLogger();
        transport.registerMessage(SshMsgGlobalRequest.TYPE, SshMsgGlobalRequest.class);
        transport.registerMessage(SshMsgRequestSuccess.TYPE, SshMsgRequestSuccess.class);
        transport.registerMessage(SshMsgRequestFailure.TYPE, SshMsgRequestFailure.class);
        transport.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
    }


    /**
     * Starts the thread that reads and dispatches messages until the connection closes.
     */
    public void start() {
        Assert.notNull(dispatcher);
        Thread reader = new Thread(new Reader(), "SSH connection reader");
        reader.setDaemon(true);
        reader.start();
    }

    public Transport getTransport() {
        return transport;
    }

    /**
     * Sets the handler of the channels of the given type that the server opens.
     */
    public void addChannelHandler(String channelType, ChannelRequestHandler handler) {
        Assert.notNull(channelType);
        Assert.notNull(handler);
        synchronized (handlers) {
            handlers.put(channelType, handler);
        }
    }

    public long getNextChannelId() {
        return channelIds.nextValue();
    }

    /**
     * Sends a channel open request and waits for the answer. The caller builds the channel from
     * the confirmation and adds it with <code>addChannel</code>.
     *
     * @throws OpenFailureException if the server refuses the channel
     */
    public SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen request)
            throws IOException, ConnectionException {
        Assert.notNull(request);
        Long id = Long.valueOf(request.getSenderChannel());
        Message reply;
        synchronized (channels) {
            pending.put(id, new ArrayList());
        }
        transport.sendMessage(request);
        synchronized (channels) {
            while (!openReplies.containsKey(id) && !closed) {
                waitOn(channels, 0);
            }
            reply = (Message) openReplies.remove(id);
            if (!(reply instanceof SshMsgChannelOpenConfirmation)) {
                pending.remove(id);
            }
        }
        if (reply instanceof SshMsgChannelOpenFailure) {
            throw new OpenFailureException((SshMsgChannelOpenFailure) reply);
        }
        if (reply == null) {
            throw new ConnectionException("connection closed");
        }
        return (SshMsgChannelOpenConfirmation) reply;
    }

    /**
     * Makes the channel receive the messages sent to its local id, including those that came
     * since the server confirmed it.
     */
    public void addChannel(Channel channel) {
        Assert.notNull(channel);
        Long id = Long.valueOf(channel.getParameters().getLocalId());
        synchronized (channels) {
            List queued = (List) pending.remove(id);
            if (queued != null) {
                for (Iterator i = queued.iterator(); i.hasNext();) {
                    ((ChannelDispatchable) i.next()).accept(channel);
                }
            }
            channels.put(id, channel);
        }
    }

    public void removeChannel(Channel channel) {
        Assert.notNull(channel);
        synchronized (channels) {
            channels.remove(Long.valueOf(channel.getParameters().getLocalId()));
        }
    }

    /**
     * Sends a global request that wants a reply and waits for it.
     *
     * @return SshMsgRequestSuccess or SshMsgRequestFailure
     */
    public Message sendGlobalRequest(SshMsgGlobalRequest request) throws IOException, ConnectionException {
        Assert.notNull(request);
        Assert.isTrue(request.wantReply(), "reply expected");
        // The server answers global requests in order, so one is outstanding at a time.
        synchronized (globalRequestLock) {
            transport.sendMessage(request);
            synchronized (globalReplies) {
                while (globalReplies.isEmpty() && !closed) {
                    waitOn(globalReplies, 0);
                }
                if (globalReplies.isEmpty()) {
                    throw new ConnectionException("connection closed");
                }
                return (Message) globalReplies.remove(0);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes the transport. The open channels are closed, and threads waiting for an answer get a
     * ConnectionException.
     */
    public void close() {
        synchronized (channels) {
            if (closed) {
                return;
            }
            closed = true;
        }
        transport.close();
        List list;
        synchronized (channels) {
            list = new ArrayList(channels.values());
            channels.clear();
            pending.clear();
            channels.notifyAll();
        }
        // Each channel takes the close as one from the server.
        for (Iterator i = list.iterator(); i.hasNext();) {
            Channel channel = (Channel) i.next();
            new SshMsgChannelClose(channel.getParameters().getLocalId()).accept(channel);
        }
        synchronized (globalReplies) {
            globalReplies.notifyAll();
        }
    }


    /**
     * Waits on the monitor, which the caller holds.
     */
    public static void waitOn(Object monitor, long timeout) throws InterruptedIOException {
        try {
            monitor.wait(timeout);
        } catch (InterruptedException e) {
            throw new InterruptedIOException("interrupted");
        }
    }

    /**
     * Sends a message from the reader thread; a failure there ends in the reader's next read.
     */
    private void send(Message message) {
        try {
            transport.sendMessage(message);
        } catch (IOException e) {
            logger.error(e);
        }
    }


    private class Reader implements Runnable {

        public void run() {
            try {
                while (!closed) {
                    Message message;
                    try {
                        message = transport.receiveMessage();
                    } catch (SocketTimeoutException e) {
                        // a read timeout set on the socket concerns the channel streams
                        continue;
                    }
                    if (message instanceof ConnectionDispatchable) {
                        ((ConnectionDispatchable) message).accept(dispatcher);
                    }
                }
            } catch (IOException e) {
                if (!closed) {
                    logger.error(e);
                }
            } finally {
                close();
            }
        }

    }


    /**
     * Dispatches the messages read by the reader thread.
     */
    protected class Dispatcher implements ConnectionMessageDispatcher {

        public void onSshMsgChannel(long recipientChannel, ChannelDispatchable msg) {
            Long id = Long.valueOf(recipientChannel);
            Channel channel;
            synchronized (channels) {
                channel = (Channel) channels.get(id);
                if (channel == null) {
                    List queued = (List) pending.get(id);
                    if (queued != null) {
                        queued.add(msg);
                    }
                    return;
                }
            }
            msg.accept(channel);
        }

        /**
         * The handler of the channel type answers; a type with no handler is refused.
         */
        public void onSshMsgChannelOpen(SshMsgChannelOpen msg) {
            ChannelRequestHandler handler;
            synchronized (handlers) {
                handler = (ChannelRequestHandler) handlers.get(msg.getChannelType());
            }
            if (handler != null) {
                send(handler.handle(msg, Connection.this));
            } else {
                send(new SshMsgChannelOpenFailure(msg.getSenderChannel(),
                    SshMsgChannelOpenFailure.SSH_OPEN_UNKNOWN_CHANNEL_TYPE, "unknown channel type", ""));
            }
        }

        public void onSshMsgChannelOpenConfirmation(SshMsgChannelOpenConfirmation msg) {
            answerOpen(msg.getRecipientChannel(), msg);
        }

        public void onSshMsgChannelOpenFailure(SshMsgChannelOpenFailure msg) {
            answerOpen(msg.getRecipientChannel(), msg);
        }

        /**
         * No global request of the server is supported.
         */
        public void onSshMsgGlobalRequest(SshMsgGlobalRequest msg) {
            if (msg.wantReply()) {
                send(new SshMsgRequestFailure());
            }
        }

        public void onSshMsgRequestSuccess(SshMsgRequestSuccess msg) {
            answerGlobal(msg);
        }

        public void onSshMsgRequestFailure(SshMsgRequestFailure msg) {
            answerGlobal(msg);
        }

        private void answerOpen(long recipientChannel, Message reply) {
            synchronized (channels) {
                openReplies.put(Long.valueOf(recipientChannel), reply);
                channels.notifyAll();
            }
        }

        private void answerGlobal(Message reply) {
            synchronized (globalReplies) {
                globalReplies.add(reply);
                globalReplies.notifyAll();
            }
        }

    }

}
