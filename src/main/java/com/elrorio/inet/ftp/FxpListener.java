package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Receives the start, end and failure of FXP transfers.
 */
public interface FxpListener extends EventListener
{
    public void fxpStart(FxpStartEvent event);

    public void fxpEnd(FxpEndEvent event);

    public void fxpFailed(FxpFailedEvent event);
}
