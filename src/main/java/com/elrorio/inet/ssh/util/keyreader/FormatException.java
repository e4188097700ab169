package com.elrorio.inet.ssh.util.keyreader;

/**
 * Thrown when key pair data of a known format can not be restored, for example after a wrong
 * passphrase or with damaged key data.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }

}
