package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

/**
 * Host, port and login data of an SSH server, with the key pair read from a private key file.
 */
public class SshParameters {

    public static final int DEFAULT_SSH_PORT = 22;

    /**
     * Every key file format the keyreader packages parse, tried in this order.
     */
    private static final KeyPairFormat[] KEY_FORMATS = {
        new com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat(),
        new com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat(),
        new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat(),
        new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat(),
        new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat(),
        new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat(),
        new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat(),
        new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat()
    };

    private String host;
    private int sshPort;
    private String user;
    private String password;
    private KeyPair keyPair;


    public SshParameters(String host, String user, String password) {
        this(host, DEFAULT_SSH_PORT, user, password);
    }

    public SshParameters(String host, int sshPort, String user, String password) {
        this.host = host;
        this.sshPort = sshPort;
        this.user = user;
        this.password = password;
    }


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Null unless a private key file has been set.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Reads an unencrypted private key file; null clears the key pair.
     *
     * @throws IllegalArgumentException if the file can not be read as a key of a known format
     */
    public void setPrivateKey(File file) {
        setPrivateKey(file, null);
    }

    /**
     * Reads a private key file, encrypted with the given passphrase (null for none); a null file
     * clears the key pair.
     *
     * @throws IllegalArgumentException if the file can not be read as a key of a known format
     */
    public void setPrivateKey(File file, String passphrase) {
        if (file == null) {
            keyPair = null;
            return;
        }
        byte[] data;
        try {
            data = IOTools.readFile(file);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read private key file: " + file + " (" + e.getMessage() + ")");
        }
        for (int i = 0; i < KEY_FORMATS.length; i++) {
            try {
                keyPair = KEY_FORMATS[i].restoreKeyPair(data, passphrase != null ? passphrase : "");
                return;
            } catch (IllegalArgumentException e) {
                // not this format, the next one is tried
            } catch (FormatException e) {
                throw new IllegalArgumentException("Can't read private key file: " + file + " (" + e.getMessage() + ")");
            }
        }
        throw new IllegalArgumentException("Unknown private key format: " + file);
    }

}
