/*
 * Immutable record of an FXP transfer about to begin. Fxp fires it before it sends PASV to the
 * source server.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * The FXP start event is fired on start of an FXP transfer.
 *
 */
public class FxpStartEvent extends EventObject {
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    private Object src;
    private Object destination;
    private String filename;

    public FxpStartEvent(Object src, Object destination, String filename) {
        super(src);
        this.src = src;
        this.destination = destination;
        this.filename = filename;
    }

    /**
     * Returns the same object that was passed to the EventObject constructor, so both ways of
     * reading the source give the same result.
     */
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
