package com.elrorio.inet.ssh.transport.keyformat;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;

import org.junit.jupiter.api.Test;

class DSSKeyFormatTest {

    @Test
    void generatedKeySignsWithSha1() throws Exception {
        DSSKeyFormat format = new DSSKeyFormat();
        KeyPair pair = format.generateKeyPair();
        byte[] data = "data".getBytes();
        byte[] blob = format.sign(data, pair.getPrivate());
        format.verifySignature(format.getSignatureFrom(blob), data, pair.getPublic());
        assertThrows(KeyFormatException.class,
            () -> format.verifySignature(format.getSignatureFrom(blob), "other".getBytes(), pair.getPublic()));
    }

}
