/*
 * Uploads one local file, optionally under a different remote name, while a progress listener
 * labelled with the file's canonical path is attached to the session. The listener is registered
 * just before the upload and removed in a finally block, so it does not stay on the shared session
 * after this command, whether the upload succeeds or throws.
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

public class PutCommand extends AbstractCommand {

    private static final Option LOCAL_FILE_OPTION = new PairOption("put", "local-file", true, 0);
    private static final Option REMOTE_FILE_OPTION = new PositionedParameterOption("remote-file", false, 2);

    private static final String DESCRIPTION = "Uploads a single local file.";

    public PutCommand(FileTransfer fileTransfer) {
        super(LOCAL_FILE_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { LOCAL_FILE_OPTION, REMOTE_FILE_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        File localFile = getLocalFile(cl.getOptionValue(LOCAL_FILE_OPTION));
        String remoteFile = cl.getOptionValue(REMOTE_FILE_OPTION);
        // getCanonicalPath may throw IOException before the listener is added, in which case there
        // is nothing to remove.
        FileTransferListener listener = new UploadListener(localFile.getCanonicalPath());
        fileTransfer.addFileTransferListener(listener);
        try {
            // A null remote name means the second word was omitted, and the one-argument upload is
            // used instead.
            if (remoteFile != null) {
                fileTransfer.upload(localFile, remoteFile);
            } else {
                fileTransfer.upload(localFile);
            }
        } finally {
            fileTransfer.removeFileTransferListener(listener);
        }
    }
}
