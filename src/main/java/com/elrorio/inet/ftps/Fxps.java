/*
 * Runs server-to-server transfers between two Ftps connections. transfer puts the source into
 * passive mode and passes its address to the destination with PORT. It then issues RETR and STOR
 * on two threads and waits for both to finish. transferDir walks a directory tree by calling
 * transfer for each file, and mtransfer picks files from the current source directory with a
 * simple wildcard. Registered listeners get start, end and failed events. Data protection uses
 * SSCN when both servers accept it; otherwise it drops to clear for the transfer and is set back
 * to 'P' afterwards.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FxpEndEvent;
import com.elrorio.inet.ftp.FxpFailedEvent;
import com.elrorio.inet.ftp.FxpListener;
import com.elrorio.inet.ftp.FxpStartEvent;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Fxps {

    /**
     * Changed only under the instance lock; each fire method works on a clone, so listeners can be
     * added or removed during a dispatch.
     */
    private Vector listeners = new Vector();

    public Fxps() {
    }

    public synchronized void addFxpListener(FxpListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeFxpListener(FxpListener listener) {
        if (listeners.contains(listener))
            listeners.removeElement(listener);
    }

    /**
     * A side that is already connected is left as it is, so repeated and recursive calls reuse the
     * open sessions.
     */
    private void connect(Ftps source, Ftps destination) throws FtpException {
        if (!source.isConnected())
            source.connect();

        if (!destination.isConnected())
            destination.connect();
    }

    public void transferDir(Ftps source, Ftps destination, String dir)
            throws FtpException {
        connect(source, destination);

        FtpException error = null;

        // Both working directories are saved so the finally block can restore them after recursion
        // or a failure.
        String currentSourceDir = source.getDir();
        String currentDestDir = destination.getDir();

        source.setDir(dir);

        // Any failure to create the directory is ignored, for example when it already exists on
        // the destination.
        try {
            destination.makeDir(dir);
        } catch (Exception e) {
        }

        try {
            destination.setDir(dir);
            Enumeration listing = source.getDirListing();
            while (listing.hasMoreElements()) {
                FtpFile file = (FtpFile) listing.nextElement();
                if (!file.isDirectory()) {
                    transfer(source, destination, file.getFilename());
                } else if (!file.getFilename().equals(".") && !file.getFilename().equals("..")) {
                    transferDir(source, destination, file.getFilename());
                }
            }
        } catch (FtpException fe) {
            // The exception is held and rethrown only after both directories have been restored.
            error = fe;
        } finally {
            source.setDir(currentSourceDir);
            destination.setDir(currentDestDir);
        }

        if (error != null) {
            throw error;
        }
    }

    public void transfer(Ftps source, Ftps destination, String filename)
            throws FtpException {
        connect(source, destination);

        // probe both servers for SSCN support, otherwise fall back to a clear data channel
        boolean sscn = true;

        // Bare SSCN is sent to both servers as a probe; an FtpException from either one disables
        // SSCN for this whole transfer.
        try {
            source.issueCommand("SSCN");
            destination.issueCommand("SSCN");
        } catch (FtpException e) {
            sscn = false;
        }

        // With SSCN only the source is switched on; without it both sides fall back to the clear
        // protection level 'C'.
        if (sscn) {
            source.issueCommand("SSCN ON");
        } else {
            source.setProtectionLevel('C');
            destination.setProtectionLevel('C');
        }

        fireFxpStart(source, destination, filename);

        // the fifth token of the PASV reply holds the address in parentheses
        String pasvr = source.issueCommand("PASV");
        // For "227 Entering Passive Mode (10,0,0,1,19,137)" the loop skips 227, Entering, Passive
        // and Mode. The fifth token then loses its first character and everything from the last
        // ')', which leaves "10,0,0,1,19,137" in the form PORT takes.
        StringTokenizer st = new StringTokenizer(pasvr);
        for (int i = 0; i < 4; i++) st.nextToken();

        String pasvnumber = st.nextToken();
        pasvnumber = pasvnumber.substring(1,
        pasvnumber.lastIndexOf(")"));

        destination.issueCommand("PORT " + pasvnumber);

        // RETR and STOR each wait for the data to finish, so they run on separate threads; their
        // errors become fireFxpFailed events and are not thrown here.
        FxpsRetr srcThread = new FxpsRetr(this, source, destination, filename);
        srcThread.start();

        FxpsStor dstThread = new FxpsStor(this, source, destination, filename);
        dstThread.start();

        // Polls every 100 ms until both threads end; fireFxpEnd is called afterwards even if a
        // thread reported a failure.
        while (srcThread.isAlive() || dstThread.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        fireFxpEnd(source, destination, filename);

        // Reverses the setting chosen before the transfer, so these connections go back to SSCN
        // off or protection level 'P'.
        if (sscn) {
            source.issueCommand("SSCN OFF");
        } else {
            source.setProtectionLevel('P');
            destination.setProtectionLevel('P');
        }
    }

    public void mtransfer(Ftps source, Ftps destination, String filter)
            throws FtpException {
        // Uses the source's current directory and does not call connect first; directories are
        // skipped, and each matching file gets its own SSCN probe and events through transfer.
        Enumeration files = source.getDirListing();
        while (files.hasMoreElements()) {
            FtpFile file = (FtpFile) files.nextElement();
            String filename = file.getFilename();
            if (!file.isDirectory()) {
                if (matches(filename, filter)) {
                    transfer(source, destination, filename);
                }
            }
        }
    }

    /**
     * The event is built once and the list is copied under the lock; listeners are then called
     * outside it, so a slow listener does not block registration.
     */
    protected void fireFxpStart(Ftps source, Ftps destination, String filename) {

        Vector thisList;
        FxpStartEvent thisEvent = new FxpStartEvent(source, destination, filename);

        synchronized (this) {
            thisList = (Vector) listeners.clone();
        }

        for (int elem = 0; elem < thisList.size(); elem++) {
            ((FxpListener) thisList.elementAt(elem)).fxpStart(thisEvent);
        }
    }

    protected void fireFxpEnd(Ftps source, Ftps destination, String filename) {

        Vector thisList;
        FxpEndEvent thisEvent = new FxpEndEvent(source, destination, filename);

        synchronized (this) {
            thisList = (Vector) listeners.clone();
        }

        for (int elem = 0; elem < thisList.size(); elem++) {
            ((FxpListener) thisList.elementAt(elem)).fxpEnd(thisEvent);
        }
    }

    protected void fireFxpFailed(Ftps source, Ftps destination, String filename, Exception ex) {

        Vector thisList;
        FxpFailedEvent thisEvent = new FxpFailedEvent(source, destination, filename, ex);

        synchronized (this) {
            thisList = (Vector) listeners.clone();
        }

        for (int elem = 0; elem < thisList.size(); elem++) {
            ((FxpListener) thisList.elementAt(elem)).fxpFailed(thisEvent);
        }
    }

    /**
     * "*" matches every name; "*.txt" matches "a.txt" by suffix; "log*" matches "log1" by prefix;
     * any other pattern, "a*b" included, matches only that exact name.
     */
    private static boolean matches(String file, String exp) {
        String pt = "*";
        return (exp.equals(pt) ||
                file.equals(exp) ||
                (exp.startsWith(pt) &&
                        file.endsWith(exp.substring(1))) ||
                (exp.endsWith(pt) &&
                        file.startsWith(exp.substring(0, exp.lastIndexOf("*")))));
    }


}
