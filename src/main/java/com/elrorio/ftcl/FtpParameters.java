/*
 * Turns command-line arguments into FTP connection settings and builds the matching FileTransfer
 * from them. The constructor splits off the last argument as the host and parses the rest against
 * the options from getOptions. It keeps port, credentials and debug flag in protected fields that
 * subclasses read, and createFileTransfer passes those fields to the transfer.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class FtpParameters {

    protected static final Option PORT = new PairOption("-port", "port", false, Integer.MAX_VALUE);
    protected static final Option USERNAME = new PairOption("-u", "username", false, Integer.MAX_VALUE);
    protected static final Option PASSWORD = new PairOption("-p", "password", false, Integer.MAX_VALUE);
    protected static final Option DEBUG = new SingleOption("-d", false, Integer.MAX_VALUE);
    
    protected static final int DEFAULT_PORT = 21;
    
    protected CommandLine commandLine;

    protected ConnectionParameters connectionParams;
    protected String username;
    protected String password;
    protected boolean debug;

    public FtpParameters(String[] args) throws CommandLineException {
        // getOptions is overridable and runs here, before any subclass field is set, so a subclass
        // can add its own options but must build the list from static members only.
        this.commandLine = new CommandLine(getOptions());
        
        if (args.length == 0 || !StringTools.isValidString(args[0])) {
            throw new CommandLineException("Usage: " + commandLine + " host");
        }
        // The host is always the last argument and every earlier one is an option; for
        // {"-port","2121","h"} the host is "h" and options is {"-port","2121"}.
        String host = args[args.length - 1];
        String[] options = new String[args.length - 1];
        System.arraycopy(args, 0, options, 0, options.length);

        try {
            commandLine.setArguments(options);
            this.connectionParams = new ConnectionParameters(host, parsePort(commandLine));
        } catch (IllegalArgumentException e) {
            throw new CommandLineException("Usage: " + commandLine + " host");
        }

        this.username = commandLine.getOptionValue(USERNAME);
        this.password = commandLine.getOptionValue(PASSWORD);
        this.debug = commandLine.isSet(DEBUG);
    }

    public Option[] getOptions() {
        return new Option[] {
                PORT,
                USERNAME,
                PASSWORD,
                DEBUG
        };
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public FileTransfer createFileTransfer() throws Exception {
        FileTransfer transfer = new FtpTransfer(connectionParams.getHost(), username, password, connectionParams.getPort());
        transfer.setDebug(debug);
        return transfer;
    }

    /**
     * Returns 21 when -port is absent; "-port abc" fails Integer.parseInt and is rethrown as
     * IllegalArgumentException so that the constructor reports usage.
     */
    private int parsePort(CommandLine cl) {
        try {
            String value = cl.getOptionValue(PORT);
            return value != null ? Integer.parseInt(value) : DEFAULT_PORT;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        }
    }

    
}
