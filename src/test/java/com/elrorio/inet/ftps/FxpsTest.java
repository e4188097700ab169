/*
 * Runs the same copies and checks as FxpTest, through its public helpers, but with Fxps between
 * two FTPS clients. open only builds each client and sets the test keystore as its trusted
 * certificates; the test itself never calls connect.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FxpTest;
import com.elrorio.test.FtpTestServer;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server-to-server copies with Fxps between two Apache FtpServers over explicit TLS.
 * The servers have no SSCN, so the data goes in the clear (PROT C) during each copy.
 */
class FxpsTest {

    @TempDir
    File source;
    @TempDir
    File destination;

    private static Ftps open(FtpTestServer server) throws Exception {
        Ftps ftps = new Ftps("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.getPort());
        ftps.setServerCertificates(FtpTestServer.KEYSTORE.getPath(), FtpTestServer.KEYSTORE_PASSWORD);
        return ftps;
    }

    @Test
    void copiesFileTreeAndFilteredSet() throws Exception {
        FxpTest.writeSource(source);
        FtpTestServer a = FtpTestServer.start(source);
        FtpTestServer b = FtpTestServer.start(destination);
        try {
            Ftps from = open(a);
            Ftps to = open(b);
            List events = new Vector();
            Fxps fxps = new Fxps();
            fxps.addFxpListener(FxpTest.record(events));

            fxps.transfer(from, to, "one.txt");
            fxps.transferDir(from, to, "tree");
            // Fxps gets a wildcard here, where FxpTest passes a regular expression; both must pick
            // m1.dat and m2.dat and leave out m.txt.
            fxps.mtransfer(from, to, "*.dat");
            fxps.transfer(from, to, "missing.txt");

            // Expects the same files and events as over plain FTP, including the failed copy of
            // missing.txt.
            FxpTest.assertCopied(destination, events);
            from.disconnect();
            to.disconnect();
        } finally {
            a.stop();
            b.stop();
        }
    }
}
