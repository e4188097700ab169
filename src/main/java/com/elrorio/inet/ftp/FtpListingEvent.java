/*
 * Carries a directory listing as an Enumeration; accept hands the event to the listener's listing
 * method and does nothing for a null listener.
 */
package com.elrorio.inet.ftp;

import java.util.Enumeration;

public class FtpListingEvent extends FtpEvent
{
    private Enumeration listing;

    public FtpListingEvent(Object source, Enumeration listing)
    {
        super(source);
        this.listing = listing;
    }

    public Enumeration getListing()
    {
        return listing;
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.listing(this);
        }
    }
}
