/*
 * Negotiates one algorithm per category from a client KEXINIT message and a server KEXINIT
 * message. Every choice is computed once in the constructor and kept in final fields. Each choice
 * comes from getAlgorithm, which asks the client's name list for its first name also found in the
 * server's list. An exception in any category aborts construction as a TransportException, except
 * that the two language choices fall back to an empty string on NoSuchElementException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class AlgorithmSuite {

    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;

    private final String keyExchange;
    private final String serverHostKey;
    private final String clientServerCipher;
    private final String serverClientCipher;
    private final String clientServerCompr;
    private final String serverClientCompr;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLang;
    private final String serverClientLang;

    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws TransportException {
        Assert.notNull(clientInitMsg);
        Assert.notNull(serverInitMsg);

        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
        // Any exception from a computation is wrapped in TransportException. Because the fields
        // are final, no partially negotiated suite can escape.
        try {
            keyExchange = computeKeyExchange();
            serverHostKey = computeServerHostKey();
            // Each direction is negotiated from its own pair of lists, so the client-to-server and
            // server-to-client choices can differ.
            clientServerCipher = computeClientServerCipher();
            serverClientCipher = computeServerClientCipher();
            clientServerCompr = computeClientServerCompression();
            serverClientCompr = computeServerClientCompression();
            clientServerMac = computeClientServerMac();
            serverClientMac = computeServerClientMac();
            clientServerLang = computeClientServerLanguage();
            serverClientLang = computeServerClientLanguage();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public String getServerHostKeyFormat() {
        return serverHostKey;
    }

    public String getClientServerCipher() {
        return clientServerCipher;
    }

    public String getServerClientCipher() throws TransportException {
        return serverClientCipher;
    }

    public String getClientServerCompr() {
        return clientServerCompr;
    }

    public String getServerClientCompr() {
        return serverClientCompr;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLang() {
        return clientServerLang;
    }

    public String getServerClientLang() {
        return serverClientLang;
    }

    /**
     * Lists all ten choices in negotiation order, which is useful for logging a completed
     * exchange.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("key exchange algorithm: ").append(keyExchange);
        buf.append(", server host key algorithm: ").append(serverHostKey);
        buf.append(", client-server cipher: ").append(clientServerCipher);
        buf.append(", server-client cipher: ").append(serverClientCipher);
        buf.append(", client-server compression: ").append(clientServerCompr);
        buf.append(", server-client compression: ").append(serverClientCompr);
        buf.append(", client-server mac: ").append(clientServerMac);
        buf.append(", server-client mac: ").append(serverClientMac);
        buf.append(", client-server lang: ").append(clientServerLang);
        buf.append(", server-client lang: ").append(serverClientLang);
        return buf.toString();
    }

    private String computeClientServerCipher() {
        return getAlgorithm(clientInitMsg.getClientServerEncryptionAlgorithms(), serverInitMsg.getClientServerEncryptionAlgorithms());
    }

    private String computeServerClientCipher() {
        return getAlgorithm(clientInitMsg.getServerClientEncryptionAlgorithms(), serverInitMsg.getServerClientEncryptionAlgorithms());
    }

    private String computeClientServerCompression() {
        return getAlgorithm(clientInitMsg.getClientServerCompressionAlgorithms(), serverInitMsg.getClientServerCompressionAlgorithms());
    }

    private String computeServerClientCompression() {
        return getAlgorithm(clientInitMsg.getServerClientCompressionAlgorithms(), serverInitMsg.getServerClientCompressionAlgorithms());
    }

    private String computeClientServerMac() {
        return getAlgorithm(clientInitMsg.getClientServerMacAlgorithms(), serverInitMsg.getClientServerMacAlgorithms());
    }

    private String computeServerClientMac() {
        return getAlgorithm(clientInitMsg.getServerClientMacAlgorithms(), serverInitMsg.getServerClientMacAlgorithms());
    }

    private String computeKeyExchange() {
        return getAlgorithm(clientInitMsg.getKexAlgorithms(), serverInitMsg.getKexAlgorithms());
    }

    private String computeServerHostKey() {
        return getAlgorithm(clientInitMsg.getServerHostKeyAlgorithms(), serverInitMsg.getServerHostKeyAlgorithms());
    }

    private String computeClientServerLanguage() {
        // A NoSuchElementException means no common language, recorded as an empty string instead
        // of failing the exchange.
        try {
            return getAlgorithm(clientInitMsg.getClientServerLnguages(), serverInitMsg.getClientServerLnguages());
        } catch (java.util.NoSuchElementException e) {
            return "";
        }
    }

    private String computeServerClientLanguage() {
        try {
            return getAlgorithm(clientInitMsg.getServerClientLanguages(), serverInitMsg.getServerClientLanguages());
        } catch (java.util.NoSuchElementException e) {
            return "";
        }
    }

    /**
     * The client's list is the receiver and the server's list is the argument. The SSH rule lets
     * the client's order decide, so this argument order must stay client first, then server.
     */
    private String getAlgorithm(SshNameList clientList, SshNameList serverList) {
        return clientList.getFirstCommonNameFrom(serverList);
    }


}
