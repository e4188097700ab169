/*
 * Resumes a download of a remote file. With a local name given, the byte offset is the current
 * length of that file in the session's local directory; without one, the resume starts at offset
 * 0.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.PositionedParameterOption;

import java.io.File;

public class RegetCommand extends AbstractCommand {

    private static final Option REMOTE_FILE_OPTION = new PairOption("reget", "remote-file", true, 0);
    private static final Option LOCAL_FILE_OPTION = new PositionedParameterOption("local-file", false, 2);

    private static final String DESCRIPTION = "Resumes a broken file download.";

    public RegetCommand(FileTransfer fileTransfer) {
        super(REMOTE_FILE_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { REMOTE_FILE_OPTION, LOCAL_FILE_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteFile = cl.getOptionValue(REMOTE_FILE_OPTION);
        String localFile = cl.getOptionValue(LOCAL_FILE_OPTION);

        // File.length returns 0 for a missing file, so a local name that does not exist yet also
        // resumes from the start; a 4096-byte partial file gives offset 4096.
        if (localFile != null) {
            // resume from the size of the already downloaded local part
            long offset = new File(fileTransfer.getLocalDir(), localFile).length();
            fileTransfer.resumeDownload(localFile, remoteFile, offset);
        } else {
            // Passing 0L here transfers from the first byte.
            fileTransfer.resumeDownload(remoteFile, 0L);
        }
    }
}
