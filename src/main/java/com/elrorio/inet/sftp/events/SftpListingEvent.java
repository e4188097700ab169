/*
 * Carries the enumeration of a remote directory listing to a listener's dirListing callback;
 * accept skips a null listener.
 */
package com.elrorio.inet.sftp.events;

import java.util.Enumeration;

public class SftpListingEvent extends SftpEvent
{
    private Enumeration listing;

    /**
     * listing enumerates the SftpFile entries that were listed.
     */
    public SftpListingEvent(Object source, Enumeration listing)
    {
        super(source);
        this.listing = listing;
    }

    public Enumeration getListing()
    {
        // Returns the stored enumeration itself, which only moves forward, so entries one listener
        // reads are gone for the next.
        return listing;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.dirListing(this);
        }
    }
}
