package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.messages.SshMsgDebug;
import com.elrorio.inet.ssh.transport.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The SSH transport layer (RFC 4253) over a connected socket: identification exchange, binary
 * packets with the negotiated cipher, MAC and compression, key exchange and re-exchange, and a
 * registry that turns payloads into messages.
 * <p>
 * A message type is registered with the class that reads it; its static
 * <code>readFrom(InputStream)</code> gets a stream holding exactly the payload after the type
 * byte. IGNORE, DEBUG and UNIMPLEMENTED are handled here, DISCONNECT ends the transport with a
 * TransportException, an unregistered type is answered with UNIMPLEMENTED, and a KEXINIT from the
 * server starts a new key exchange on the thread that receives it; other threads that send in the
 * meantime wait until it is over.
 */
public class Transport {

    private static final int MIN_BLOCK_LENGTH = 8;
    private static final int MIN_PADDING = 4;
    private static final int MAX_PACKET_LENGTH = 256 * 1024;
    private static final int MAX_LINE_LENGTH = 255;
    private static final SecureRandom RANDOM = new SecureRandom();

    protected final TransportConfiguration config;
    protected final SshLogger logger;
    private final Map messages = Collections.synchronizedMap(new HashMap());

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private ProtocolVersion clientVersion;
    private ProtocolVersion serverVersion;
    private volatile boolean closed;

    private final Object receiveLock = new Object();
    private final Object sendLock = new Object();
    /**
     * The thread running a key exchange; while set, other threads wait before sending.
     */
    private Thread kexThread;
    private SshMsgKexInit clientInit;
    private volatile AlgorithmSuite currentSuite;
    private byte[] sessionId;

    private Cipher encryptor;
    private Mac outMac;
    private Compression compressor;
    private int outBlockLength = MIN_BLOCK_LENGTH;
    private int outSequence;

    private Cipher decryptor;
    private Mac inMac;
    private Compression decompressor;
    private int inBlockLength = MIN_BLOCK_LENGTH;
    private int inSequence;


    /**
     * Creates the transport; nothing is sent until <code>open</code>.
     * @param config    transport settings
     */
    protected Transport(TransportConfiguration config) {
        Assert.notNull(config);
        this.config = config;
        this.logger = config.createLogger();
        registerMessage(SshMsgDisconnect.TYPE, SshMsgDisconnect.class);
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgDebug.TYPE, SshMsgDebug.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    /**
     * Takes over a connected socket, exchanges identification strings and runs the first key
     * exchange. The transport is closed if any of it fails.
     * @param socket    connected socket
     * @throws IOException
     */
    protected void open(Socket socket) throws IOException {
        Assert.notNull(socket);
        this.socket = socket;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            exchangeVersions();
            sendKexInit();
            Message message = readMessage();
            if (!(message instanceof SshMsgKexInit))
                throw new TransportException("unexpected server message: " + message.getType());
            runKeyExchange((SshMsgKexInit) message);
        } catch (IOException e) {
            close();
            throw e;
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * Registers the class that reads a message type; a later class replaces an earlier one.
     * @param type          message number
     * @param messageClass  a Message with a static readFrom(InputStream)
     */
    public void registerMessage(int type, Class messageClass) {
        Assert.notNull(messageClass);
        messages.put(Integer.valueOf(type), messageClass);
    }

    /**
     * Sends a message. Safe to call from several threads; while a key exchange runs, threads other
     * than the one running it wait.
     * @param message   message to send
     * @throws IOException
     */
    public void sendMessage(Message message) throws IOException {
        Assert.notNull(message);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(payload);
        synchronized (sendLock) {
            while ((kexThread != null) && (kexThread != Thread.currentThread()) && !closed) {
                try {
                    sendLock.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("interrupted while waiting for key exchange");
                }
            }
            writePacket(payload.toByteArray());
        }
        logger.messageSent(message);
    }

    /**
     * Receives the next message of a registered type. Transport messages are handled on the way,
     * and a key exchange the server starts is run here before reading on.
     * @return      the message, never null
     * @throws IOException  TransportException when the server disconnects
     */
    public Message receiveMessage() throws IOException {
        synchronized (receiveLock) {
            while (true) {
                Message message = readMessage();
                if ((message instanceof SshMsgKexInit) && !isKexThread()) {
                    runKeyExchange((SshMsgKexInit) message);
                    continue;
                }
                return message;
            }
        }
    }

    /**
     * Sends DISCONNECT, if the transport is still open, and closes the socket.
     */
    public void close() {
        if (closed)
            return;
        try {
            if (currentSuite != null)
                writePacketNow(new SshMsgDisconnect(SshMsgDisconnect.BY_APPLICATION, "closed", ""));
        } catch (Exception e) {
            // the socket is closed anyway
        }
        closeSocket();
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return config.getHostKeyVerifier();
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Gets the algorithms of the last key exchange (during a key exchange, of that one).
     */
    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    public ProtocolVersion getClientVersion() {
        return clientVersion;
    }

    public ProtocolVersion getServerVersion() {
        return serverVersion;
    }

    /**
     * Gets the session id: the exchange hash of the first key exchange.
     */
    public byte[] getSessionId() {
        return sessionId.clone();
    }


    //      identification

    private void exchangeVersions() throws IOException {
        clientVersion = config.createProtocolVersion();
        StringBuffer lines = new StringBuffer();
        if (clientVersion.getBanner().length() > 0)
            lines.append(clientVersion.getBanner()).append("\r\n");
        lines.append(clientVersion).append("\r\n");
        out.write(lines.toString().getBytes("US-ASCII"));
        out.flush();

        // The server may send other lines before its identification string.
        StringBuffer banner = new StringBuffer();
        String line;
        while (!(line = readLine()).startsWith("SSH-"))
            banner.append(line).append("\n");
        serverVersion = ProtocolVersion.parse(banner.toString(), line);
        String version = serverVersion.getProtocolVersion();
        if (!version.equals("2.0") && !version.equals("1.99"))
            throw new TransportException("unsupported protocol version: " + line);
        logger.info("[SSH] server version: " + line);
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = IOTools.read(in)) != '\n') {
            if (line.size() >= MAX_LINE_LENGTH)
                throw new TransportException("identification line too long");
            line.write(c);
        }
        byte[] data = line.toByteArray();
        int length = ((data.length > 0) && (data[data.length - 1] == '\r')) ? data.length - 1 : data.length;
        return new String(data, 0, length, "ISO-8859-1");
    }


    //      key exchange

    private boolean isKexThread() {
        synchronized (sendLock) {
            return kexThread == Thread.currentThread();
        }
    }

    /**
     * Sends this side's KEXINIT and holds other senders back until the exchange is over.
     */
    private void sendKexInit() throws IOException {
        synchronized (sendLock) {
            kexThread = Thread.currentThread();
            clientInit = config.getAlgorithmFactory().createInitMessage();
            sendMessage(clientInit);
        }
    }

    private void runKeyExchange(SshMsgKexInit serverInit) throws IOException {
        try {
            if (!isKexThread())
                sendKexInit();
            AlgorithmFactory factory = config.getAlgorithmFactory();
            currentSuite = new AlgorithmSuite(clientInit, serverInit);
            logger.info("[SSH] algorithms: " + currentSuite);

            KeyExchange kex = factory.getKeyExchange(currentSuite.getKeyExchange(), this);
            KeyCreator keys = kex.runClient(config.checkServerKeySignature(),
                    factory.getKeyFormat(currentSuite.getServerHostKeyFormat()));
            if (sessionId == null)
                sessionId = keys.getExchangeHash();

            sendMessage(new SshMsgNewKeys());
            setOutgoingKeys(factory, keys);
            Message message = readMessage();
            if (!(message instanceof SshMsgNewKeys))
                throw new TransportException("unexpected server message: " + message.getType());
            setIncomingKeys(factory, keys);
        } finally {
            synchronized (sendLock) {
                kexThread = null;
                clientInit = null;
                sendLock.notifyAll();
            }
        }
    }

    private void setOutgoingKeys(AlgorithmFactory factory, KeyCreator keys) throws TransportException {
        String cipher = currentSuite.getClientServerCipher();
        String mac = currentSuite.getClientServerMac();
        int blockLength = factory.getCipherBlockLength(cipher);
        byte[] iv = keys.createKey(KeyCreator.CLIENT_SERVER_IV, blockLength, sessionId);
        byte[] key = keys.createKey(KeyCreator.CLIENT_SERVER_KEY, factory.getCipherKeyLength(cipher), sessionId);
        byte[] macKey = keys.createKey(KeyCreator.CLIENT_SERVER_MAC, factory.getMacKeyLength(mac), sessionId);
        synchronized (sendLock) {
            encryptor = factory.getCipher(cipher, key, iv, Cipher.ENCRYPT_MODE);
            outMac = factory.getMac(mac, macKey);
            compressor = factory.getCompression(currentSuite.getClientServerCompr(), Compression.COMPRESS_MODE);
            outBlockLength = Math.max(blockLength, MIN_BLOCK_LENGTH);
        }
    }

    private void setIncomingKeys(AlgorithmFactory factory, KeyCreator keys) throws TransportException {
        String cipher = currentSuite.getServerClientCipher();
        String mac = currentSuite.getServerClientMac();
        int blockLength = factory.getCipherBlockLength(cipher);
        byte[] iv = keys.createKey(KeyCreator.SERVER_CLIENT_IV, blockLength, sessionId);
        byte[] key = keys.createKey(KeyCreator.SERVER_CLIENT_KEY, factory.getCipherKeyLength(cipher), sessionId);
        byte[] macKey = keys.createKey(KeyCreator.SERVER_CLIENT_MAC, factory.getMacKeyLength(mac), sessionId);
        decryptor = factory.getCipher(cipher, key, iv, Cipher.DECRYPT_MODE);
        inMac = factory.getMac(mac, macKey);
        decompressor = factory.getCompression(currentSuite.getServerClientCompr(), Compression.DECOMPRESS_MODE);
        inBlockLength = Math.max(blockLength, MIN_BLOCK_LENGTH);
    }


    //      messages

    /**
     * Reads the next message of a registered type, handling transport messages on the way.
     */
    private Message readMessage() throws IOException {
        while (true) {
            int sequence = inSequence;
            byte[] payload = readPacket();
            if (payload.length == 0)
                throw new TransportException("empty packet");
            int type = payload[0] & 0xff;
            Class messageClass = (Class) messages.get(Integer.valueOf(type));
            if (messageClass == null) {
                logger.info("[SSH] unimplemented message type: " + type);
                sendMessage(new SshMsgUnimplemented(sequence & SshUint32.MAX_VALUE));
                continue;
            }
            Message message = createMessage(messageClass, new ByteArrayInputStream(payload, 1, payload.length - 1));
            logger.messageReceived(message);
            if (message instanceof SshMsgDisconnect) {
                closeSocket();
                SshMsgDisconnect disconnect = (SshMsgDisconnect) message;
                throw new TransportException("disconnected by server (" + disconnect.getReasonCode() + "): " + disconnect.getDescription());
            }
            if ((message instanceof SshMsgIgnore) || (message instanceof SshMsgDebug) || (message instanceof SshMsgUnimplemented))
                continue;
            return message;
        }
    }

    private Message createMessage(Class messageClass, InputStream payload) throws IOException {
        try {
            Method readFrom = messageClass.getMethod("readFrom", new Class[]{InputStream.class});
            return (Message) readFrom.invoke(null, new Object[]{payload});
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException)
                throw (IOException) cause;
            throw new TransportException((cause instanceof Exception) ? (Exception) cause : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }


    //      binary packets

    private void writePacketNow(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(payload);
        synchronized (sendLock) {
            writePacket(payload.toByteArray());
        }
    }

    /**
     * Writes one binary packet (RFC 4253, section 6); the caller holds sendLock.
     */
    private void writePacket(byte[] payload) throws IOException {
        if (closed)
            throw new TransportException("transport is closed");
        if (compressor != null)
            payload = compressor.update(payload);
        int padding = outBlockLength - (5 + payload.length) % outBlockLength;
        if (padding < MIN_PADDING)
            padding += outBlockLength;
        byte[] packet = new byte[5 + payload.length + padding];
        BigEndianBits.INSTANCE.putInt(packet.length - 4, packet, 0);
        packet[4] = (byte) padding;
        System.arraycopy(payload, 0, packet, 5, payload.length);
        byte[] random = new byte[padding];
        RANDOM.nextBytes(random);
        System.arraycopy(random, 0, packet, 5 + payload.length, padding);

        byte[] mac = null;
        if (outMac != null) {
            outMac.update(BigEndianBits.INSTANCE.putInt(outSequence, new byte[4], 0));
            mac = outMac.doFinal(packet);
        }
        if (encryptor != null)
            packet = encryptor.update(packet);
        out.write(packet);
        if (mac != null)
            out.write(mac);
        out.flush();
        outSequence++;
    }

    /**
     * Reads one binary packet and gives back its payload, decompressed.
     */
    private byte[] readPacket() throws IOException {
        byte[] first = IOTools.read(new byte[inBlockLength], in);
        if (decryptor != null)
            first = decryptor.update(first);
        int packetLength = BigEndianBits.INSTANCE.getInt(first, 0);
        if ((packetLength < 5) || (packetLength > MAX_PACKET_LENGTH) || ((packetLength + 4) % inBlockLength != 0))
            throw new TransportException("bad packet length: " + packetLength);

        byte[] packet = new byte[packetLength + 4];
        System.arraycopy(first, 0, packet, 0, first.length);
        byte[] rest = IOTools.read(new byte[packet.length - first.length], in);
        if (decryptor != null)
            rest = decryptor.update(rest);
        System.arraycopy(rest, 0, packet, first.length, rest.length);

        if (inMac != null) {
            byte[] mac = IOTools.read(new byte[inMac.getMacLength()], in);
            if (config.checkMac()) {
                inMac.update(BigEndianBits.INSTANCE.putInt(inSequence, new byte[4], 0));
                if (!MessageDigest.isEqual(mac, inMac.doFinal(packet)))
                    throw new TransportException("bad MAC");
            }
        }
        inSequence++;

        int padding = packet[4] & 0xff;
        int payloadLength = packetLength - 1 - padding;
        if (payloadLength < 0)
            throw new TransportException("bad padding length: " + padding);
        if (decompressor != null)
            return decompressor.update(packet, 5, payloadLength);
        byte[] payload = new byte[payloadLength];
        System.arraycopy(packet, 5, payload, 0, payloadLength);
        return payload;
    }

    private void closeSocket() {
        synchronized (sendLock) {
            closed = true;
            sendLock.notifyAll();
        }
        IOTools.close(socket);
    }

}
