/*
 * A thread that issues STOR for one file on the destination connection. Any exception is reported
 * to the owning Fxps as a failed event, naming both connections.
 */
package com.elrorio.inet.ftps;

public class FxpsStor extends Thread {

    private Fxps fxps;
    private Ftps source;
    private Ftps dest;
    private String filename;

    /**
     * Constructor.
     */
    public FxpsStor(Fxps fxps, Ftps source, Ftps dest, String filename) {

        this.fxps = fxps;

        this.source = source;
        this.dest = dest;
        this.filename = filename;
    }

    /**
     * Run method.
     */
    public void run() {
        try {
            dest.issueCommand("STOR " + filename);
        } catch (Exception e) {
            fxps.fireFxpFailed(source, dest, filename, e);
        }
    }

}
