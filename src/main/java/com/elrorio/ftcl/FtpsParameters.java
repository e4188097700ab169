package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FTPS settings are the FTP options plus -t, which picks implicit or explicit mode and defaults to
 * explicit.
 */
public class FtpsParameters extends FtpParameters {
    private static final String IMPLICIT = "implicit";
    private static final String EXPLICIT = "explicit";
    private static final String DEFAULT_TYPE = EXPLICIT;
    private static final int DEFAULT_IMPLICIT_PORT = 990;
    
    protected static final Option TYPE = new PairOption("-t", "connection type: (implicit | explicit)", false, Integer.MAX_VALUE);
    
    /**
     * Field initializers run after super(args) returns, so commandLine is already parsed here. An
     * invalid -t value throws the usage out of the constructor.
     */
    private String type = parseType(commandLine);
    
    public FtpsParameters(String[] args) throws CommandLineException {
        super(args);
    }
    
    @Override
    public Option[] getOptions() {
        List options = new ArrayList(Arrays.asList(super.getOptions()));
        options.add(TYPE);
        
        return (Option[]) options.toArray(new Option[options.size()]);
    }
    
    @Override
    public FileTransfer createFileTransfer() throws FileTransferException {
        FileTransfer transfer;
        // Any type other than "implicit" gets the explicit transfer. Both use the port parsed by
        // FtpParameters when -port is given; without it, implicit uses 990 and explicit 21.
        if (IMPLICIT.equals(type)){
            transfer = new FtpsImplicitTransfer(connectionParams.getHost(), username, password, commandLine.isSet(PORT) ? connectionParams.getPort() : DEFAULT_IMPLICIT_PORT);
        } else {
            transfer = new FtpsTransfer(connectionParams.getHost(), username, password, connectionParams.getPort());
        }
        
        transfer.setDebug(debug);
        return transfer;
    }
    
    private String parseType(CommandLine cl) throws CommandLineException {
        String value = cl.getOptionValue(TYPE);
        
        if (value != null ) {
            // Matching is exact and case-sensitive, so "IMPLICIT" is rejected.
            if (!IMPLICIT.equals(value) && !EXPLICIT.equals(value)) {
                throw new CommandLineException("Usage: " + cl + " host");
            } else {
                return value;
            }
        } else {
            return DEFAULT_TYPE;
        }
    }
}
