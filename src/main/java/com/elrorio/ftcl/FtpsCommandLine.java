/*
 * Runs an interactive FTPS shell: the arguments become FtpsParameters, missing credentials are
 * asked for on the console, and the resulting transfer is connected and wrapped in a client whose
 * commands all share it. Each non-blank input line is then passed to execute until the reader
 * returns null. The process always ends through System.exit, with 0 after normal end of input and
 * 1 after any exception that reaches main.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftcl.command.AppendCommand;
import com.elrorio.ftcl.command.AsciiCommand;
import com.elrorio.ftcl.command.BinaryCommand;
import com.elrorio.ftcl.command.CdCommand;
import com.elrorio.ftcl.command.CdupCommand;
import com.elrorio.ftcl.command.DebugCommand;
import com.elrorio.ftcl.command.DelCommand;
import com.elrorio.ftcl.command.DeldirCommand;
import com.elrorio.ftcl.command.DisconnectCommand;
import com.elrorio.ftcl.command.GetCommand;
import com.elrorio.ftcl.command.GetdirCommand;
import com.elrorio.ftcl.command.LcdCommand;
import com.elrorio.ftcl.command.LdelCommand;
import com.elrorio.ftcl.command.LdeldirCommand;
import com.elrorio.ftcl.command.LdirCommand;
import com.elrorio.ftcl.command.LpwdCommand;
import com.elrorio.ftcl.command.LrenameCommand;
import com.elrorio.ftcl.command.LsCommand;
import com.elrorio.ftcl.command.MgetCommand;
import com.elrorio.ftcl.command.ModtimeCommand;
import com.elrorio.ftcl.command.MputCommand;
import com.elrorio.ftcl.command.NlistCommand;
import com.elrorio.ftcl.command.OpenCommand;
import com.elrorio.ftcl.command.PutCommand;
import com.elrorio.ftcl.command.PutdirCommand;
import com.elrorio.ftcl.command.PutuniqCommand;
import com.elrorio.ftcl.command.PwdCommand;
import com.elrorio.ftcl.command.QuitCommand;
import com.elrorio.ftcl.command.RegetCommand;
import com.elrorio.ftcl.command.RenameCommand;
import com.elrorio.ftcl.command.ReputCommand;
import com.elrorio.ftcl.command.SiteCommand;
import com.elrorio.ftcl.command.SizeCommand;
import com.elrorio.util.cli.CinReader;

public class FtpsCommandLine extends AbstractCommandLine {

    private static final String PROMPT = "jftps>";

    public static void main(String[] args) throws Exception {
        try {
            CinReader reader = new CinReader();
            FtpsParameters params = new FtpsParameters(args);

            // Credentials must be known before createFileTransfer because the transfer is built
            // with them; a value already given by -u or -p skips its prompt.
            if (params.getUsername() == null) {
                params.setUsername(reader.prompt("Username: "));
            }

            if (params.getPassword() == null) {
                params.setPassword(reader.promptPassword("Password: "));
            }

            // The constructor connects at once, so a failed login or an unreachable host shows up
            // here and is handled by the catch blocks below.
            CommandLineClient client = new FtpsCommandLine(params.createFileTransfer());

            String commandLine, prompt = client.getPrompt();
            while ((commandLine = reader.prompt(prompt)) != null) {
                // Lines are trimmed so that blank or whitespace-only input is skipped instead of
                // being sent to execute.
                commandLine = commandLine.trim();

                if (commandLine.length() > 0) {
                    client.execute(commandLine);
                }
            }

            System.exit(0);
        } catch (CommandLineException e) {
            // Usage errors print the message unchanged, while any other exception gets an "Error:
            // " prefix; both paths fall through to exit status 1.
            System.out.print(e.getMessage());

        } catch (Exception e) {
            System.out.print("Error: " + e.getMessage());
        }

        System.exit(1);
    }

    public FtpsCommandLine(FileTransfer transfer) throws FileTransferException {
        // Connecting before commands are registered means every command gets an already connected
        // transfer, and a FileTransferException here leaves no client built.
        transfer.connect();

        // All commands share this one transfer object, so any state one command changes on it is
        // seen by the rest. Unlike the SFTP client, this list also registers NlistCommand,
        // PutuniqCommand and SiteCommand.
        addCommand(new AppendCommand(transfer));
        addCommand(new AsciiCommand(transfer));
        addCommand(new BinaryCommand(transfer));
        addCommand(new CdCommand(transfer));
        addCommand(new CdupCommand(transfer));
        addCommand(new DebugCommand(transfer));
        addCommand(new DisconnectCommand(transfer));
        addCommand(new DelCommand(transfer));
        addCommand(new DeldirCommand(transfer));
        addCommand(new GetCommand(transfer));
        addCommand(new GetdirCommand(transfer));
        addCommand(new LsCommand(transfer));
        addCommand(new LcdCommand(transfer));
        addCommand(new LdelCommand(transfer));
        addCommand(new LdeldirCommand(transfer));
        addCommand(new LdirCommand(transfer));
        addCommand(new LpwdCommand(transfer));
        addCommand(new LrenameCommand(transfer));
        addCommand(new MgetCommand(transfer));
        addCommand(new ModtimeCommand(transfer));
        addCommand(new MputCommand(transfer));
        addCommand(new NlistCommand(transfer));
        addCommand(new OpenCommand(transfer));
        addCommand(new PutCommand(transfer));
        addCommand(new PutdirCommand(transfer));
        addCommand(new PutuniqCommand(transfer));
        addCommand(new PwdCommand(transfer));
        addCommand(new QuitCommand(transfer));
        addCommand(new RegetCommand(transfer));
        addCommand(new RenameCommand(transfer));
        addCommand(new ReputCommand(transfer));
        addCommand(new SiteCommand(transfer));
        addCommand(new SizeCommand(transfer));
    }

    @Override
    public String getPrompt() {
        // The prompt is a constant, and main reads it only once, before the input loop.
        return PROMPT;
    }
}
