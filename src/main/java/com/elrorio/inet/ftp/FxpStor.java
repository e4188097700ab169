package com.elrorio.inet.ftp;

/**
 * This class provides a thread for the STOR command on an FTP server.
 *
 */
public class FxpStor extends Thread {
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private Fxp fxp;
    private Ftp source;
    private Ftp dest;
    private String filename;

    public FxpStor(Fxp fxp, Ftp source, Ftp dest, String filename) {
        this.fxp = fxp;
        this.source = source;
        this.dest = dest;
        this.filename = filename;
    }

    @Override
    public void run() {
        try {
            // transfer() waits on this thread and the RETR thread, and the end event follows
            // whether or not STOR failed.
            dest.issueCommand("STOR " + filename);
        } catch (Exception e) {
            fxp.fireFxpFailed(source, dest, filename, e);
        }
    }
}
