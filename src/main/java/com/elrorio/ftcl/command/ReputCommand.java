/*
 * Resumes an upload of a local file. Without a remote name, the session's own resumeUpload is
 * called with offset 0. With one, the offset is the remote file's current size, and the call goes
 * to the protocol object behind the session, chosen by its type among Ftp, Ftps and Sftp.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.CommandLineException;
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.PositionedParameterOption;

import java.io.File;

public class ReputCommand extends AbstractCommand {

    private static final Option LOCAL_FILE_OPTION = new PairOption("reput", "local-file", true, 0);
    private static final Option REMOTE_FILE_OPTION = new PositionedParameterOption("remote-file", false, 2);

    private static final String DESCRIPTION = "Resumes a broken file upload.";

    public ReputCommand(FileTransfer fileTransfer) {
        super(LOCAL_FILE_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { LOCAL_FILE_OPTION, REMOTE_FILE_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        File localFile = getLocalFile(cl.getOptionValue(LOCAL_FILE_OPTION));
        String remoteFile = cl.getOptionValue(REMOTE_FILE_OPTION);

        if (remoteFile == null) {
            fileTransfer.resumeUpload(localFile, 0L);
        } else {
            // The remote size is taken as the number of bytes already stored, so a remote file of
            // 1024 bytes yields offset 1024.
            long offset = fileTransfer.getFilesize(remoteFile);
            // The session's own resumeUpload is not used in this case; the three-argument form is
            // called on the concrete implementation, which needs a cast for each type.
            Object impl = fileTransfer.getImplementation();
            if (impl instanceof Ftp) {
                ((Ftp)impl).resumeUpload(localFile, remoteFile, offset);
            } else if (impl instanceof Ftps) {
                ((Ftps)impl).resumeUpload(localFile, remoteFile, offset);
            } else if (impl instanceof Sftp) {
                ((Sftp)impl).resumeUpload(localFile, remoteFile, offset);
            } else {
                // Any other implementation type, including null, ends here, after the size query
                // above has already run.
                throw new CommandLineException("Unsupported command for " + impl);
            }
        }
    }
}
