/*
 * Holds the KEXINIT message in one of two forms. A received message is built by readFrom, which
 * buffers the rest of the stream as the payload and then parses the cookie, ten name lists and the
 * flag from that copy. A message to send starts with a random cookie and empty lists that the
 * caller fills through the setters. writeTo sends a kept payload verbatim, otherwise it serializes
 * the fields. Every setter clears the payload, so after any change the output is rebuilt from the
 * fields.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * Starts a key exchange: a random cookie and the sender's algorithm lists, in order of preference
 * (RFC 4253, section 7.1). Both sides' messages go into the exchange hash as they were sent, so a
 * message read from a stream keeps its payload and writes it back byte for byte.
 */
public class SshMsgKexInit extends Message {

    public static final int TYPE = 20;

    private static final int COOKIE_LENGTH = 16;
    /**
     * One shared generator supplies the cookie of every message built by the public constructor.
     */
    private static final SecureRandom RANDOM = new SecureRandom();


    /**
     * Creates the message from stream. All of the stream is taken as the message.
     * @param in        stream to read from
     * @return          created message
     * @throws IOException
     */
    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        // The payload must cover exactly the bytes that arrived; if the stream runs past the
        // message, the extra bytes become part of the stored payload and are written back.
        Assert.notNull(in);

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        IOTools.copy(in, payload);
        SshMsgKexInit result = new SshMsgKexInit(payload.toByteArray());

        // Fields are parsed from the stored copy, not from the stream, so fields and payload
        // describe the same bytes.
        InputStream data = new ByteArrayInputStream(result.payload);
        // Fills exactly the 16-byte cookie array.
        IOTools.read(result.cookie, data);
        // The order of these reads is the wire order and must match the order of the writes in
        // writeTo.
        result.kexAlgorithms = readList(data);
        result.serverHostKeyAlgorithms = readList(data);
        result.clientServerEncryptionAlgorithms = readList(data);
        result.serverClientEncryptionAlgorithms = readList(data);
        result.clientServerMacAlgorithms = readList(data);
        result.serverClientMacAlgorithms = readList(data);
        result.clientServerCompressionAlgorithms = readList(data);
        result.serverClientCompressionAlgorithms = readList(data);
        result.clientServerLanguages = readList(data);
        result.serverClientLanguages = readList(data);
        result.firstKexPacketFollows = SshBoolean.readBooleanFrom(data);
        // The reserved value is read to consume its four octets, and any value is accepted.
        SshUint32.readLongFrom(data); // reserved
        return result;
    }

    /**
     * The SshNameList constructor clones the array it is given, so the list owns its names.
     */
    private static SshNameList readList(InputStream in) throws IOException {
        return new SshNameList(SshNameList.readNamesFrom(in));
    }


    /**
     * Final, but its contents come either from RANDOM or from the received payload.
     */
    private final byte[] cookie = new byte[COOKIE_LENGTH];
    /**
     * The payload after the type byte as received; null for a message built here.
     */
    private byte[] payload;
    /**
     * All ten lists are non-null once either constructor path has finished, because readFrom sets
     * each one and the public constructor sets each one to the empty list.
     */
    private SshNameList kexAlgorithms;
    private SshNameList serverHostKeyAlgorithms;
    private SshNameList clientServerEncryptionAlgorithms;
    private SshNameList serverClientEncryptionAlgorithms;
    private SshNameList clientServerMacAlgorithms;
    private SshNameList serverClientMacAlgorithms;
    private SshNameList clientServerCompressionAlgorithms;
    private SshNameList serverClientCompressionAlgorithms;
    private SshNameList clientServerLanguages;
    private SshNameList serverClientLanguages;
    private boolean firstKexPacketFollows;


    /**
     * Creates a message with a random cookie and empty algorithm lists.
     */
    public SshMsgKexInit() {
        super(TYPE);
        RANDOM.nextBytes(cookie);
        // Sharing one empty list among all fields is harmless because SshNameList keeps a private
        // copy and has no methods that change it.
        SshNameList empty = new SshNameList(new String[0]);
        kexAlgorithms = serverHostKeyAlgorithms = empty;
        clientServerEncryptionAlgorithms = serverClientEncryptionAlgorithms = empty;
        clientServerMacAlgorithms = serverClientMacAlgorithms = empty;
        clientServerCompressionAlgorithms = serverClientCompressionAlgorithms = empty;
        // firstKexPacketFollows keeps its default of false for a built message.
        clientServerLanguages = serverClientLanguages = empty;
    }

    /**
     * Leaves the lists null; only readFrom calls this constructor, and it sets them right after.
     */
    private SshMsgKexInit(byte[] payload) {
        super(TYPE);
        this.payload = payload;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // A received message keeps its exact bytes so both sides put the same octets into the
        // exchange hash.
        if (payload != null) {
            out.write(payload);
            return;
        }
        // Reached only for a built message or one changed by a setter; same field order as
        // readFrom.
        out.write(cookie);
        kexAlgorithms.writeTo(out);
        serverHostKeyAlgorithms.writeTo(out);
        clientServerEncryptionAlgorithms.writeTo(out);
        serverClientEncryptionAlgorithms.writeTo(out);
        clientServerMacAlgorithms.writeTo(out);
        serverClientMacAlgorithms.writeTo(out);
        clientServerCompressionAlgorithms.writeTo(out);
        serverClientCompressionAlgorithms.writeTo(out);
        clientServerLanguages.writeTo(out);
        serverClientLanguages.writeTo(out);
        SshBoolean.writeBooleanTo(firstKexPacketFollows, out);
        // The reserved uint32 is always sent as 0.
        SshUint32.writeLongTo(0, out); // reserved
    }


    public SshNameList getKexAlgorithms() {
        return kexAlgorithms;
    }

    /**
     * Every setter goes through checked, so a null list fails and any stored payload is dropped.
     */
    public void setKexAlgorithms(SshNameList list) {
        kexAlgorithms = checked(list);
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(SshNameList list) {
        serverHostKeyAlgorithms = checked(list);
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(SshNameList list) {
        clientServerEncryptionAlgorithms = checked(list);
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(SshNameList list) {
        serverClientEncryptionAlgorithms = checked(list);
    }

    public SshNameList getClientServerMacAlgorithms() {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(SshNameList list) {
        clientServerMacAlgorithms = checked(list);
    }

    public SshNameList getServerClientMacAlgorithms() {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(SshNameList list) {
        serverClientMacAlgorithms = checked(list);
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(SshNameList list) {
        clientServerCompressionAlgorithms = checked(list);
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(SshNameList list) {
        serverClientCompressionAlgorithms = checked(list);
    }

    /**
     * Reads and writes the clientServerLanguages field despite its spelling.
     */
    public SshNameList getClientServerLnguages() {
        return clientServerLanguages;
    }

    public void setClientServerLnguages(SshNameList list) {
        clientServerLanguages = checked(list);
    }

    public SshNameList getServerClientLanguages() {
        return serverClientLanguages;
    }

    public void setServerClientLanguages(SshNameList list) {
        serverClientLanguages = checked(list);
    }

    /**
     * A changed list no longer matches a received payload, so the payload is dropped.
     */
    private SshNameList checked(SshNameList list) {
        Assert.notNull(list);
        // This happens even when the new list equals the old one. For example, after readFrom,
        // calling setKexAlgorithms with any list makes writeTo emit freshly serialized fields with
        // the received cookie and flag instead of the received bytes.
        payload = null;
        return list;
    }


    /**
     * Leaves out the cookie, the language lists and the flag; an empty list appears as empty text
     * between the separators.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_KEXINIT");
        buf.append(", kex: ").append(kexAlgorithms);
        buf.append(", host key: ").append(serverHostKeyAlgorithms);
        buf.append(", ciphers: ").append(clientServerEncryptionAlgorithms).append(" / ").append(serverClientEncryptionAlgorithms);
        buf.append(", macs: ").append(clientServerMacAlgorithms).append(" / ").append(serverClientMacAlgorithms);
        buf.append(", compression: ").append(clientServerCompressionAlgorithms).append(" / ").append(serverClientCompressionAlgorithms);
        return buf.toString();
    }

}
