/*
 * Runs RETR on the source server in its own thread, so it can proceed while STOR runs on the
 * destination. Fxp.transfer starts it once PORT has been sent.
 */
package com.elrorio.inet.ftp;

/**
 * This class provides a thread for the RETR command on the source FTP server.
 *
 */
public class FxpRetr extends Thread {
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private Fxp fxp;
    private Ftp source;
    private Ftp dest;
    private String filename;

    public FxpRetr(Fxp fxp, Ftp source, Ftp dest, String filename) {
        this.fxp = fxp;
        this.source = source;
        this.dest = dest;
        this.filename = filename;
    }

    @Override
    public void run() {
        try {
            source.issueCommand("RETR " + filename);
        } catch (Exception e) {
            // transfer only polls isAlive, so an error here is reported as an event instead of
            // being thrown.
            fxp.fireFxpFailed(source, dest, filename, e);
        }
    }
}
