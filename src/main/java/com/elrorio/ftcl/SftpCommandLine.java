/*
 * Runs an interactive SFTP shell. SftpParameters parses the arguments, including any private key
 * options, and missing credentials are prompted for. createFileTransfer then builds the SFTP
 * transfer, which the client connects and hands to each command. Non-blank input lines go to
 * execute until the reader returns null, and the process always exits through System.exit: 0 after
 * end of input, 1 after an exception.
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
import com.elrorio.ftcl.command.OpenCommand;
import com.elrorio.ftcl.command.PutCommand;
import com.elrorio.ftcl.command.PutdirCommand;
import com.elrorio.ftcl.command.PwdCommand;
import com.elrorio.ftcl.command.QuitCommand;
import com.elrorio.ftcl.command.RegetCommand;
import com.elrorio.ftcl.command.RenameCommand;
import com.elrorio.ftcl.command.ReputCommand;
import com.elrorio.ftcl.command.SizeCommand;
import com.elrorio.util.cli.CinReader;

public class SftpCommandLine extends AbstractCommandLine {

    private static final String PROMPT = "jsftp>";

    public static void main(String[] args) throws Exception {
        try {
            CinReader reader = new CinReader();

            SftpParameters params = new SftpParameters(args);

            if (params.getUsername() == null) {
                params.setUsername(reader.prompt("Username: "));
            }

            // The password is prompted for whenever -p is absent, even if a private key was given
            // with -key.
            if (params.getPassword() == null) {
                params.setPassword(reader.promptPassword("Password: "));
            }

            // An IllegalArgumentException from setPrivateKey reaches here as a
            // CommandLineException whose message already starts with "Error: ", so it is printed
            // without a second prefix.
            CommandLineClient client = new SftpCommandLine(params.createFileTransfer());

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
            System.out.print(e.getMessage());

        } catch (Exception e) {
            System.out.print("Error: " + e.getMessage());
        }

        // Reached only after an exception, because a normal end of input exits with 0 above.
        System.exit(1);
    }

    public SftpCommandLine(FileTransfer transfer) throws FileTransferException {
        // Connecting before commands are registered means every command gets an already connected
        // transfer, and a FileTransferException here leaves no client built.
        transfer.connect();

        // Every command shares this one transfer. Unlike the FTPS client, this list does not
        // register NlistCommand, PutuniqCommand or SiteCommand.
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
        addCommand(new LcdCommand(transfer));
        addCommand(new LdelCommand(transfer));
        addCommand(new LdeldirCommand(transfer));
        addCommand(new LdirCommand(transfer));
        addCommand(new LpwdCommand(transfer));
        addCommand(new LrenameCommand(transfer));
        addCommand(new LsCommand(transfer));
        addCommand(new MgetCommand(transfer));
        addCommand(new ModtimeCommand(transfer));
        addCommand(new MputCommand(transfer));
        addCommand(new OpenCommand(transfer));
        addCommand(new PutCommand(transfer));
        addCommand(new PutdirCommand(transfer));
        addCommand(new PwdCommand(transfer));
        addCommand(new QuitCommand(transfer));
        addCommand(new RegetCommand(transfer));
        addCommand(new RenameCommand(transfer));
        addCommand(new ReputCommand(transfer));
        addCommand(new SizeCommand(transfer));
    }

    @Override
    public String getPrompt() {
        // The prompt is a constant, read once by main before the input loop.
        return PROMPT;
    }
}
