/*
 * Extends the FTP argument parsing with private key options and builds an SFTP transfer from SSH
 * settings rather than an FTP one. The key options come from the overridden getOptions, which the
 * superclass constructor calls, so they are parsed with the rest before this constructor checks
 * the key file.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SftpParameters extends FtpParameters {

    protected static final Option PRIVATE_KEY = new PairOption("-key", "private key", false, Integer.MAX_VALUE);
    protected static final Option PRIVATE_KEY_PWD = new PairOption("-keypwd", "private key password", false, Integer.MAX_VALUE);

    private File privateKey;
    private String privateKeyPassword;

    public SftpParameters(String[] args) throws CommandLineException {
        super(args);

        // Runs after super(args), so commandLine already holds the parsed -key and -keypwd values.
        privateKey = parsePrivateKey(commandLine);
        privateKeyPassword = commandLine.getOptionValue(SftpParameters.PRIVATE_KEY_PWD);
    }

    @Override
    public Option[] getOptions() {
        List options = new ArrayList(Arrays.asList(super.getOptions()));
        options.add(PRIVATE_KEY);
        options.add(PRIVATE_KEY_PWD);

        return (Option[]) options.toArray(new Option[options.size()]);
    }

    @Override
    public FileTransfer createFileTransfer() throws Exception {
        // A null username is passed as an empty string. The port is SSH's 22 unless -port is given.
        SshParameters connSettings = new SshParameters(connectionParams.getHost(), commandLine.isSet(PORT) ? connectionParams.getPort() : SshParameters.DEFAULT_SSH_PORT, username != null ? username : "", password);
        // connectionParams holds 21 when -port is absent, which is why isSet picks the port above.
        // The overload that takes a key password is used only when -keypwd was given, and an
        // IllegalArgumentException from either call becomes a CommandLineException.
        try {
            if (privateKeyPassword != null) {
                connSettings.setPrivateKey(privateKey, privateKeyPassword);
            } else {
                connSettings.setPrivateKey(privateKey);
            }
        } catch (IllegalArgumentException e) {
            throw new CommandLineException("Error: " + e.getMessage());
        }

        SftpTransfer transfer = new SftpTransfer(connSettings);
        transfer.setDebug(debug);
        return transfer;
    }

    /**
     * Returns null when -key is absent; otherwise the path must name an existing, readable file
     * that is not a directory, or a CommandLineException is thrown.
     */
    private File parsePrivateKey(CommandLine cl) throws CommandLineException {
        String value = cl.getOptionValue(PRIVATE_KEY);
        if (value == null) {
            return null;
        }

        File file = new File(value);
        if (!file.exists() || file.isDirectory()) {
            throw new CommandLineException("Private key file not exists");
        }
        if (!file.canRead()) {
            throw new CommandLineException("Can't read private key file: " + value);
        }

        return file;
    }
}
