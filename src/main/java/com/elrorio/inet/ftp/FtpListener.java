/*
 * Receives client notifications, one method per kind of event. Events dispatch themselves:
 * FtpImplementation.fireEvent calls accept on the event once for every registered listener, and
 * accept picks the method here, such as listing for FtpListingEvent or upload for FtpUploadEvent.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

public interface FtpListener extends EventListener
{
    public void connected(FtpConnectedEvent event);

    public void disconnected(FtpDisconnectedEvent event);

    public void deleteDir(FtpDeleteDirEvent event);

    public void deleteFile(FtpDeleteFileEvent event);

    public void renameFile(FtpRenameFileEvent event);

    public void createDir(FtpCreateDirEvent event);

    public void changeDir(FtpChangeDirEvent event);

    public void upload(FtpUploadEvent event);

    public void download(FtpDownloadEvent event);

    public void progress(FtpProgressEvent event);

    public void listing(FtpListingEvent event);

    public void commandSent(FtpCommandEvent event);

    public void responseReceived(FtpResponseEvent event);

    public void connectionLost(FtpConnectionLostEvent event);

    public void dataConnection(FtpDataConnectionEvent event);

    public void test(FtpTestEvent event);
}
