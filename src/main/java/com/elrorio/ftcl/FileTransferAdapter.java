/*
 * Implements each FileTransferListener callback with an empty body, so a subclass overrides only
 * the events it cares about and the rest are silently dropped; the class holds no state and calls
 * nothing back.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;

/**
 * A FileTransferListener that does nothing; subclasses override the events they want.
 */
public class FileTransferAdapter implements FileTransferListener {

    /**
     * Every body here is empty, so an event a subclass does not override is ignored rather than
     * rejected.
     */
    public void changeDir(FileTransferChangeDirEvent event) {
    }

    public void deleteFile(FileTransferDeleteFileEvent event) {
    }

    public void deleteDir(FileTransferDeleteDirEvent event) {
    }

    public void renameFile(FileTransferRenameFileEvent event) {
    }

    public void createDir(FileTransferCreateDirEvent event) {
    }

    public void commandSent(FileTransferCommandEvent event) {
    }

    /**
     * A subclass that tracks whether a connection is open must override both connected and
     * disconnected, as neither does anything here.
     */
    public void connected(FileTransferConnectedEvent event) {
    }

    public void disconnected(FileTransferDisconnectedEvent event) {
    }

    public void download(FileTransferDownloadEvent event) {
    }

    /**
     * Progress events may come often; leaving this empty keeps their cost to the bare call for
     * subclasses that ignore them.
     */
    public void progress(FileTransferProgressEvent event) {
    }

    public void responseReceived(FileTransferResponseEvent event) {
    }

    /**
     * Overriding one method leaves the other eleven doing nothing, since all twelve bodies in this
     * class are empty.
     */
    public void upload(FileTransferUploadEvent event) {
    }
}
