/*
 * Uploads a local file to the server in append mode: the first argument names a local file
 * resolved by getLocalFile, and an optional second one names the remote target. An UploadListener
 * tied to the file's canonical path is attached to the shared transfer only for the duration of
 * the upload.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.ftcl.UploadListener;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.PositionedParameterOption;

import java.io.File;

public class AppendCommand extends AbstractCommand {

    private static final Option LOCAL_FILE = new PairOption("append", "local-file", true, 0);

    private static final Option REMOTE_FILE = new PositionedParameterOption("remote-file", false, 2);

    private static final String DESCRIPTION = "Uploads file appending file to specified destination file.";

    /**
     * Creates command instance with specified file transfer.
     *
     * @param fileTransfer file transfer
     */
    public AppendCommand(FileTransfer fileTransfer) {
        super(LOCAL_FILE.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{LOCAL_FILE, REMOTE_FILE};
    }

    protected void process(CommandLine cl) throws Exception {
        File localFile = getLocalFile(cl.getOptionValue(LOCAL_FILE));
        String remoteFile = cl.getOptionValue(REMOTE_FILE);

        FileTransferListener listener = new UploadListener(localFile.getCanonicalPath());
        fileTransfer.addFileTransferListener(listener);
        try {
            // Without a remote name getOptionValue yields null and the single-file overload is
            // used, leaving the remote name to the transfer.
            if (remoteFile != null) {
                fileTransfer.upload(localFile, remoteFile, true);
            } else {
                fileTransfer.upload(localFile, true);
            }
        } finally {
            // Runs even when the upload throws, so the listener never stays attached to the shared
            // transfer and reports on later commands.
            fileTransfer.removeFileTransferListener(listener);
        }
    }

}
