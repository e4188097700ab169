/*
 * Prints a line to standard output for each upload event, naming the local path given at
 * construction and the remote path and filename as the event reports them.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.util.Assert;

public class UploadListener extends FileTransferAdapter {

    private String localPath;

    public UploadListener(String localPath) {
        Assert.isValidString(localPath);

        this.localPath = localPath;
    }

    @Override
    public void upload(FileTransferUploadEvent evt) {
        System.out.println("Uploaded file " + localPath + " to " + evt.getPath() + evt.getFilename());
    }
}
