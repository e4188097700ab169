/*
 * Carries the exception from a failed RETR or STOR thread, together with both FTP connections and
 * the filename, to each listener's fxpFailed. The transfer still ends with an end event
 * afterwards.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * The FXP failed event is fired when an FXP transfer fails with an error.
 *
 */
public class FxpFailedEvent extends EventObject {
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private Exception exception;
    private Object src;
    private Object destination;
    private String filename;

    public FxpFailedEvent(Object src, Object destination, String filename, Exception ex) {
        super(src);
        this.src = src;
        this.destination = destination;
        this.filename = filename;
        // This may be any Exception that issueCommand threw, not only FtpException, because the
        // threads catch Exception.
        exception = ex;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public Object getSource() {
        return src;
    }

    public Object getDestination() {
        return destination;
    }

    public String getFilename() {
        return filename;
    }
}
