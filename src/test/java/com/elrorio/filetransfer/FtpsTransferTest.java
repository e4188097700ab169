/*
 * Checks FtpsTransfer with explicit TLS on the server's normal port and FtpsImplicitTransfer on
 * its implicit port. Each trusts the test keystore, then uploads, lists, downloads and
 * disconnects. File names and contents carry the loop index, so the two runs never touch each
 * other's files.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.test.FtpTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FtpsTransfer (explicit AUTH TLS) and FtpsImplicitTransfer against Apache FtpServer.
 */
class FtpsTransferTest {

    @TempDir
    File root;

    @Test
    void explicitAndImplicit() throws Exception {
        FtpTestServer server = FtpTestServer.start(root);
        try {
            FtpsTransfer[] transfers = {
                    new FtpsTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.getPort()),
                    new FtpsImplicitTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.getImplicitPort())};
            for (int i = 0; i < transfers.length; i++) {
                FtpsTransfer ft = transfers[i];
                // Points the client at the test keystore, so it accepts the server's certificate.
                ft.setServerCertificates(FtpTestServer.KEYSTORE.getPath(), FtpTestServer.KEYSTORE_PASSWORD);
                ft.connect();
                ft.upload(("data" + i).getBytes(), "f" + i + ".txt");
                assertEquals("data" + i, Files.readString(new File(root, "f" + i + ".txt").toPath()));
                // "data0" and "data1" are each 5 bytes. The regex picks out just this run's file.
                assertEquals(5, ((FileTransferRemoteFile) Collections.list(ft.getDirListing("f" + i + "\\.txt")).get(0)).getFilesize());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ft.download(out, "f" + i + ".txt");
                assertEquals("data" + i, out.toString());
                ft.disconnect();
                assertTrue(!ft.isConnected());
            }
        } finally {
            server.stop();
        }
    }
}
