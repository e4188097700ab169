/*
 * Downloads one remote file, optionally under a different local name. Progress is reported through
 * a DownloadListener that stays attached to the shared transfer only while the download runs. The
 * listener receives the local destination as a canonical path computed before the transfer starts.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.ftcl.DownloadListener;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.PositionedParameterOption;

import java.io.File;

public class GetCommand extends AbstractCommand {

    private static final Option REMOTE_FILE_OPTION = new PairOption("get", "remote-file", true, 0);

    private static final Option LOCAL_FILE_OPTION = new PositionedParameterOption("local-file", false, 2);

    private static final String DESCRIPTION = "Downloads remote file.";

    public GetCommand(FileTransfer fileTransfer) {
        super(REMOTE_FILE_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{REMOTE_FILE_OPTION, LOCAL_FILE_OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteFile = cl.getOptionValue(REMOTE_FILE_OPTION);
        String localFile = cl.getOptionValue(LOCAL_FILE_OPTION);
        // The destination is the local name if given, else the remote name, joined to the
        // transfer's local directory. For example, with local dir /home/u, "get a.txt" gives
        // /home/u/a.txt and "get a.txt b.txt" gives /home/u/b.txt. This path only labels the
        // listener.
        String localPath = new File(fileTransfer.getLocalDir(), localFile != null ? localFile : remoteFile).getCanonicalPath();
        FileTransferListener listener = new DownloadListener(localPath);
        fileTransfer.addFileTransferListener(listener);
        try {
            if (localFile != null) {
                fileTransfer.download(localFile, remoteFile);
            } else {
                fileTransfer.download(remoteFile);
            }
        } finally {
            // Detaching in finally keeps the listener from outliving a failed download.
            fileTransfer.removeFileTransferListener(listener);
        }
    }

}
