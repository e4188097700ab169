/*
 * Immutable record of a finished FXP transfer. Fxp fires it only after both the RETR and STOR
 * threads have stopped, even when one of them has already reported a failure.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * The FXP end event is fired on the end of an FXP transfer.
 *
 */
public class FxpEndEvent extends EventObject {
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private Object src;
    private Object destination;
    private String filename;

    public FxpEndEvent(Object src, Object destination, String filename) {
        // EventObject rejects a null source with IllegalArgumentException, so src must be
        // non-null.
        super(src);
        this.src = src;
        this.destination = destination;
        this.filename = filename;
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
