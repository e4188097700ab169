package com.elrorio.inet.sftp.events;

import java.util.EventListener;

/**
 * One callback per event type of an Sftp client. Each SftpEvent subclass's accept calls exactly
 * its matching method.
 */
public interface SftpListener extends EventListener
{
    public void connected(SftpConnectedEvent event);

    public void disconnected(SftpDisconnectedEvent event);

    public void deleteDir(SftpDeleteDirEvent event);

    public void deleteFile(SftpDeleteFileEvent event);

    public void renameFile(SftpRenameFileEvent event);

    public void createDir(SftpCreateDirEvent event);

    public void changeDir(SftpChangeDirEvent event);

    public void dirListing(SftpListingEvent event);

    public void download(SftpDownloadEvent event);

    public void upload(SftpUploadEvent event);

    public void progress(SftpProgressEvent event);
}
