package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.util.Assert;

/**
 * Listener that prints one line per download event, joining the event's path and filename directly
 * and naming the local path, which the constructor asserts is a valid string.
 */
public class DownloadListener extends FileTransferAdapter {

    private String localPath;

    public DownloadListener(String localPath) {
        Assert.isValidString(localPath);
        this.localPath = localPath;
    }

    public void download(FileTransferDownloadEvent evt) {
        System.out.println("Downloaded file " + evt.getPath() + evt.getFilename() + " to " + localPath);
    }

}
