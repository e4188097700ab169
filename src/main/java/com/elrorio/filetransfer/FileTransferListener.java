/*
 * Declares the callbacks that a FileTransfer's registered listeners receive, one per event class.
 * They cover connection changes, commands sent and replies received, remote directory and file
 * changes, and transfer progress and completion. An implementer must define every method, even
 * ones it ignores.
 */
package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives the events of a {@link FileTransfer}, one callback per event type.
 */
public interface FileTransferListener extends EventListener {

    public void changeDir(FileTransferChangeDirEvent event);

    public void deleteFile(FileTransferDeleteFileEvent event);

    public void deleteDir(FileTransferDeleteDirEvent event);

    public void renameFile(FileTransferRenameFileEvent event);

    public void createDir(FileTransferCreateDirEvent event);

    public void commandSent(FileTransferCommandEvent event);

    public void connected(FileTransferConnectedEvent event);

    public void disconnected(FileTransferDisconnectedEvent event);

    public void download(FileTransferDownloadEvent event);

    /**
     * Progress events carry running byte counts, while download and upload events give the final
     * size and elapsed time.
     */
    public void progress(FileTransferProgressEvent event);

    public void responseReceived(FileTransferResponseEvent event);

    public void upload(FileTransferUploadEvent event);
}
