package com.elrorio.ftcl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The jsftp start-up parameters.
 */
class SftpParametersTest {

    @Test
    void portIsSshsUnlessGiven() throws Exception {
        assertEquals(22, new SftpParameters(new String[]{"-u", "u", "-p", "p", "host"}).createFileTransfer().getPort());
        assertEquals(2222, new SftpParameters(new String[]{"-port", "2222", "host"}).createFileTransfer().getPort());
    }
}
