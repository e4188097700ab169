package com.elrorio.inet.ftp;

import com.elrorio.util.StringTools;
import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The FXP object controls the transfer of files between two FTP sites without using the local system.
 *
 */
public class Fxp {
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    private static final RegexFactory REGEX_FACTORY = new JDKRegexFactory();
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private Vector listeners = new Vector();

    public void addFxpListener(FxpListener listener) {
        // The list is changed on a copy and then swapped in, so a Vector is never modified after
        // it has been assigned to the field.
        synchronized (this) {
            Vector listeners = (Vector) (this.listeners.clone());

            listeners.addElement(listener);

            this.listeners = listeners;
        }
    }

    public void removeFxpListener(FxpListener listener) {
        // Removing a listener that isn't registered returns early and leaves the field as it is.
        if (!listeners.contains(listener)) {
            return;
        }

        synchronized (this) {
            Vector listeners = (Vector) (this.listeners.clone());

            listeners.removeElement(listener);

            this.listeners = listeners;
        }
    }

    private void connect(Ftp source, Ftp destination) throws FtpException {
        if (!source.isConnected()) {
            source.connect();
        }

        if (!destination.isConnected()) {
            destination.connect();
        }
    }

    /**
     * Transfer a complete directory between sites.
     */
    public void transferDir(Ftp source, Ftp destination, String dir) throws FtpException {
        connect(source, destination);

        FtpException error = null;
        String currentSourceDir = source.getDir();
        String currentDestDir = destination.getDir();

        // Both sides move into dir relative to their current directories. MKDIR errors are
        // ignored, for example when the directory already exists; a real problem shows up when
        // setDir fails.
        source.setDir(dir);
        try {
            destination.makeDir(dir);
        } catch (Exception e) {
            // Ignore any error from MKDIR.
        }

        try {
            destination.setDir(dir);
            Enumeration listing = source.getDirListing();

            while (listing.hasMoreElements()) {
                FtpFile file = (FtpFile) listing.nextElement();

                if (!file.isDirectory()) {
                    transfer(source, destination, file.getFilename());
                } else if (!file.getFilename().equals(".") && !file.getFilename().equals("..")) {
                    // Subdirectories recurse with a relative name because both sides are already
                    // inside dir.
                    transferDir(source, destination, file.getFilename());
                }
            }
        } catch (FtpException fe) {
            // The error is held so that finally can restore both working directories before it is
            // rethrown.
            error = fe;
        } finally {
            source.setDir(currentSourceDir);
            destination.setDir(currentDestDir);
        }

        if (error != null) {
            throw error;
        }
    }

    /**
     * Transfer a file between two FTP sites.
     */
    public void transfer(Ftp source, Ftp destination, String filename) throws FtpException {
        connect(source, destination);
        fireFxpStart(source, destination, filename);

        // Issue passive command to source server
        String pasvr = source.issueCommand("PASV");
        // Extract the data from server PASV reply response

        StringTokenizer st = new StringTokenizer(pasvr);

        // Skips the four words of a reply such as "227 Entering Passive Mode
        // (192,168,1,2,19,137)." so that the fifth token is the parenthesised tuple. A reply with
        // fewer tokens throws NoSuchElementException.
        for (int i = 0; i < 4; i++) {
            st.nextToken();
        }

        // The host and port tuple the source server listens on.
        String pasvnumber = st.nextToken();

        // Drops the leading "(" and everything from the last ")" on. For example,
        // "(192,168,1,2,19,137)." becomes "192,168,1,2,19,137", which means port 19*256+137 =
        // 5001.
        pasvnumber = pasvnumber.substring(1, pasvnumber.lastIndexOf(")"));

        // Issue PORT command to destination server to indicate where to
        // send data
        destination.issueCommand("PORT " + pasvnumber);

        // Run RETR and STOR on source and destination servers in separate threads.
        FxpRetr srcThread = new FxpRetr(this, source, destination, filename);
        // Each issueCommand blocks for the whole transfer, so RETR and STOR need their own
        // threads. RETR starts first.
        srcThread.start();
        FxpStor dstThread = new FxpStor(this, source, destination, filename);
        dstThread.start();

        // Block until the transfer is complete.
        while (srcThread.isAlive() || dstThread.isAlive()) {
            try {
                // Both threads are waited for, and interrupts are swallowed. Failures on
                // either thread go to fireFxpFailed and are not thrown from here.
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        // This fires even when RETR or STOR reported a failure.
        fireFxpEnd(source, destination, filename);
    }

    /**
     * Transfer multiple files between two FTP sites using the regular expression matching.
     */
    public void mtransfer(Ftp source, Ftp destination, String filter) throws FtpException {
        Regex regex = createRegex(filter);
        Enumeration files;

        // The listing is read before transfer() calls connect.
        files = source.getDirListing();

        while (files.hasMoreElements()) {
            FtpFile file = (FtpFile) files.nextElement();
            String filename = file.getFilename();

            // Filter out files based on regular expression and skip directories
            if (!file.isDirectory() && (regex.matches(filename))) {
                // Only plain files in the current directory are transferred. Subdirectories are
                // not entered.
                transfer(source, destination, filename);
            }
        }
    }

    protected void fireFxpStart(Ftp source, Ftp destination, String filename) {
        FxpStartEvent event = new FxpStartEvent(source, destination, filename);

        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpStart(event);
        }
    }

    protected void fireFxpEnd(Ftp source, Ftp destination, String filename) {
        FxpEndEvent event = new FxpEndEvent(source, destination, filename);

        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpEnd(event);
        }
    }

    protected void fireFxpFailed(Ftp source, Ftp destination, String filename, Exception ex) {
        FxpFailedEvent event = new FxpFailedEvent(source, destination, filename, ex);

        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpFailed(event);
        }
    }

    private Regex createRegex(String filter) throws FtpException {
        try {
            // A pattern that fails to compile is rethrown as an FtpException.
            return StringTools.isValidString(filter) ? REGEX_FACTORY.create(filter) : new PositiveRegex();
        } catch (Exception e) {
            throw new FtpException(e);
        }
    }
}
