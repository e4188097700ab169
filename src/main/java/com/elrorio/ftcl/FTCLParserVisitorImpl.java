package com.elrorio.ftcl;

import com.elrorio.file.FileCopiedEvent;
import com.elrorio.file.FileDeletedEvent;
import com.elrorio.file.FileRenamedEvent;
import com.elrorio.file.FileUtils;
import com.elrorio.file.FileUtilsListener;
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDataConnectionEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpTestEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.IOTools;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * This is an implementation of the visitor pattern that is used for visiting 
 * the various nodes in the FTCL AST, and actually performing the work of the 
 * FTCL script.
 * 
 * By default, the visit() methods on this class return null.
 * 
 * @see FTCLException
 */
public class FTCLParserVisitorImpl implements FTCLParserVisitor, FileUtilsListener, FtpListener, SftpListener {
    
    /** Refers to the FTP, FTPS or SFTP client */
    private Object client;
    
    /** Connection attribute */
    private String hostname;
    
    /** Connection attribute */
    private String username;
    
    /** Connection attribute */
    private String password;
    
    /** Local attribute */
    private String privateKey;
    
    /** Connection attribute */
    private int port = -1;
    
    /** Connection attribute */
    private int timeout = 60; // in seconds
    
    /** Used for logging/debugging of operations */
    private PrintStream debugStream = System.out;
    
    /** Used for logging/debugging of operations */
    private boolean debug = true;
    
    /** Connection attribute */
    private boolean secure = false;
    
    /** Connection attribute */
    private String protocol = "ftp";
    
    /** Transfer attribute */
    private boolean passive = true;
    
    /** Transfer attribute */
    private String mode = "binary";
    
    /** The SFTP line terminator setting (CRLF, CR or LF) */
    private String lineTerminator;
    
    /** Identifies the local working directory */
    private java.io.File localDir = null;
    
    /** The logfile to write output to */
    private String logfile;
    
    /** This hashtable maintains variables that can be evaluated */
    private Hashtable variables = new Hashtable();
    
    /** Instance of FileUtils */
    private FileUtils fileUtils = new FileUtils();
    
    /**
     * Creates a new <code>FTCLParserVisitorImpl</code> instance.
     */
    public FTCLParserVisitorImpl() {
        // Registering itself makes local copy, move and delete operations echo their results
        // through debug().
        fileUtils.addFileUtilsListener(this);
    }
    
    /**
     * Adds a variable to the internal repository.
     *
     * @param key a <code>String</code> value
     * @param value a <code>String</code> value
     */
    public void addVariable(String key, String value) {
        // Hashtable rejects null keys and values with NullPointerException. A later put replaces
        // the earlier value.
        variables.put(key, value);
    }
    
    /**
     * Returns the value of the specified variable.
     *
     * @param key a <code>String</code> value
     * @return a <code>String</code> value
     */
    public String getVariable(String key) {
        // Returns null for an unknown name.
        return (String)variables.get(key);
    }
    
    
    /**
     * Parses a <code>String</code> instance.  This strips the quotes from the
     * <code>String</code> value and evaluates any variables in it.
     *
     * @param str a <code>String</code> value
     * @return a <code>String</code> value
     */
    protected String parse(String str) {
        // Quotes are stripped before variables are expanded, so quotes inside a variable's value
        // survive.
        String value = stripQuotes(str);
        return evaluate(value);
    }
    
    /**
     * Removes quotes from a <code>String</code> value.  This method handles
     * double and single quotes.  A value that does not contain quotes has no 
     * effect.
     *
     * @param str a <code>String</code> value
     * @return a <code>String</code> value
     */
    public static String stripQuotes(String str) {
        // Null input yields null.
        String value = null;
        if(str != null) {
            // Both ends must carry the same kind of quote, so "abc' is returned unchanged. Only
            // one pair is removed: ""x"" becomes "x".
            if(str.startsWith("\"") && str.endsWith("\"")
            || str.startsWith("'") && str.endsWith("'")) {
                // A lone quote character both starts and ends with a quote. Inputs of length 1 or
                // 2, such as " or '', both yield the empty string.
                if(str.length() > 2)
                    value = str.substring(1,str.length()-1);
                else {
                    value = "";
                }
            } else {
                value = str;
            }
        }
        return value;
    }
    
    /**
     * Initializes an <code>Ftp</code> client instance.
     */
    public void initFtp() {
        Ftp ftp = new Ftp();
        ftp.addFtpListener(this);
        ftp.setHostname(hostname);
        ftp.setUsername(username);
        ftp.setPassword(password);
        
        // Port -1 means it was never set, so the client keeps its own default port.
        if(port != -1) {
            ftp.setPort(port);
        }
        
        // The timeout is kept in seconds and passed in milliseconds: 60 becomes 60000.
        ftp.setTimeout(timeout * 1000);
        ftp.setDebug(debug);
        ftp.setDebugStream(debugStream);
        
        if(localDir != null) {
            ftp.setLocalDir(localDir);
        }
        
        ftp.setPassive(passive);
        
        this.client = ftp;
    }
    
    /**
     * Initializes an <code>Ftps</code> client instance.
     */
    public void initFtps() {
        Ftps ftp = new Ftps();
        
        // "ftps" and "ftps-auth-tls" both mean AUTH_TLS. Any other ftps-prefixed value leaves the
        // connection type as the Ftps constructor set it.
        if(protocol.equals("ftps") || protocol.equals("ftps-auth-tls")) {
            ftp.setConnectionType(Ftps.AUTH_TLS);
        } else if(protocol.equals("ftps-auth-ssl")) {
            ftp.setConnectionType(Ftps.AUTH_SSL);
        } else if(protocol.equals("ftps-implicit")) {
            ftp.setConnectionType(Ftps.IMPLICIT_SSL);
        }
        
        ftp.addFtpListener(this);
        ftp.setHostname(hostname);
        ftp.setUsername(username);
        ftp.setPassword(password);
        
        // Without a port, implicit TLS uses its own port 990; the other types keep the client's
        // default.
        if(port != -1) {
            ftp.setPort(port);
        } else if(protocol.equals("ftps-implicit")) {
            ftp.setPort(990);
        }
        
        ftp.setTimeout(timeout * 1000);
        ftp.setDebug(debug);
        ftp.setDebugStream(debugStream);
        
        if(localDir != null) {
            ftp.setLocalDir(localDir);
        }
        
        ftp.setPassive(passive);
        
        this.client = ftp;
    }
    
    /**
     * Initializes an <code>Sftp</code> client instance.
     */
    public void initSftp() {
        // SFTP takes the credentials and port through SshParameters, and passive is not applied to
        // this client. The transfer mode is applied once connected.
        SshParameters sshParams = new SshParameters(hostname, username, password);
        
        if(privateKey != null) {
            // The key path was checked for existence when it was set, not here.
            sshParams.setPrivateKey(new java.io.File(privateKey));
        }
        
        if(port != -1) {
            sshParams.setSshPort(port);
        }
        
        Sftp sftp = new Sftp(sshParams);
        sftp.addSftpListener(this);
        
        sftp.setTimeout(timeout * 1000);
        sftp.setDebug(debug);
        sftp.setDebugStream(debugStream);
        
        if(localDir != null) {
            sftp.setLocalDir(localDir);
        }
        
        this.client = sftp;
        
        if(lineTerminator != null) {
            setLineTerminator(lineTerminator);
        }
    }
    
    /**
     * Initializes the connection client.  This method is called when the 
     * 'connect' command is encountered in the FTCL script.
     * 
     * @see ASTConnect
     */
    public void initClient() {
        // Each connect builds a fresh client from the current field values. Settings changed later
        // reach it only where a setter forwards them to the live client.
        client = null;
        
        // Prefixes are tested sftp first, then ftps. Any other protocol string, unknown ones
        // included, yields plain FTP.
        if(protocol.startsWith("sftp")) {
            initSftp();
        } else if(protocol.startsWith("ftps")) {
            initFtps();
        } else {
            initFtp();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(SimpleNode node, Object data) {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTParse node, Object data) {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTCommand node, Object data) {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTExecLocal node, Object data) throws FTCLException {
		String os = System.getProperty("os.name").toLowerCase();
		String command = parse(node.getCommand());
		// On Windows the command runs through cmd.exe /C so that shell built-ins and redirection
		// work. A command already starting with cmd.exe is left alone, and that check is
		// case-sensitive.
		if (os.startsWith("windows") && !command.startsWith("cmd.exe")) {
			command = "cmd.exe /C " + command;
		}
        
        Runtime rt = Runtime.getRuntime();
        int exitValue = -1;
        try {
            Process myProcess = rt.exec(command);
            // Standard output is echoed in full before standard error, so the two are never
            // interleaved; the process is waited for once both are read. Standard error is read
            // on its own thread meanwhile, so that a process filling that pipe does not block.
            final InputStream err = myProcess.getErrorStream();
            FutureTask errBytes = new FutureTask(new Callable() {
                public Object call() throws Exception {
                    return IOTools.readFile(err);
                }
            });
            new Thread(errBytes).start();
            BufferedReader i = new BufferedReader(new InputStreamReader(myProcess.getInputStream()));
            
            String line;
            line = i.readLine();
            
            while(line != null) {
                // print out input stream
                debug(line);
                line = i.readLine();
            }
            
            BufferedReader ie = new BufferedReader(new InputStreamReader(new ByteArrayInputStream((byte[]) errBytes.get())));
            line = ie.readLine();
            while(line != null) {
                // print out error stream
                debug(line);
                line = ie.readLine();
            }
            
            myProcess.waitFor();
            exitValue = myProcess.exitValue();
        } catch(Exception e) {
            // The message quotes the command as written in the script, before quote stripping and
            // variable expansion.
            throw new FTCLException("Error executing local command \"" + node.getCommand() +"\" " + e.getMessage(), e);
        }
        
        return null;
    }
    
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTMoveLocalFile node, Object data) throws FTCLException {
        java.io.File source = new java.io.File(parse(node.getSource()));
        java.io.File dest = new java.io.File(parse(node.getDestination()));
        
        try {
            fileUtils.move(source,dest);
        } catch(Exception e) {
            throw new FTCLException("Error moving local file \"" + source +"\": " + e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTCopyLocalFile node, Object data) throws FTCLException {
        java.io.File source = new java.io.File(parse(node.getSourceFile()));
        java.io.File dest = new java.io.File(parse(node.getDestinationFile()));
        
        try {
            fileUtils.copy(source,dest);
        } catch(Exception e) {
            throw new FTCLException("Error copying local file \"" + source +"\": " + e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTCmd node, Object data) throws FTCLException {
        String cmd = parse(node.getCommand());
        
        try {
            // With no client, nothing is sent and no error is raised. SFTP only logs a message.
            if(client instanceof Ftp) {
                ((Ftp)client).issueCommand(cmd);
            } else if(client instanceof Sftp) {
                debug("CMD command not supported in SFTP protocol");
            } else if(client instanceof Ftps) {
                ((Ftps)client).issueCommand(cmd);
            }
        } catch(Exception e) {
            throw new FTCLException("Error sending command \"" + cmd + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTMsg node, Object data) throws FTCLException {
        try {
            String msg = parse(node.getMessage());
            debug(msg);
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTSetBooleanVariable node, Object data) throws FTCLException {
        try {
            String name = node.getName();
            boolean value = node.isValue();
            
            handleBoolean(name,value);
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTSetIntVariable node, Object data) throws FTCLException {
        try {
            String name = node.getName();
            int value = node.getValue();
            
            handleInteger(name, value);
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTPrompt node, Object data) throws FTCLException {
        try {
            String name = node.getName();
            String prompt = parse(node.getPrompt());
            
            // Read byte by byte, so that the input after this line is left in System.in for the
            // next prompt or masked prompt.
            com.elrorio.util.LineReader reader = new com.elrorio.util.LineReader(System.in, System.getProperty("line.separator").toCharArray());
            // The prompt goes to standard output even when debug output has been redirected to a
            // log file.
            System.out.print(prompt);
            String response = reader.readLine();
            
            handleString(name, response);
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTPromptMask node, Object data) throws FTCLException {
        try {
            String name = node.getName();
            String prompt = parse(node.getPrompt());
            
            PasswordField pf = new PasswordField();
            char[] response = pf.getPassword(System.in, prompt);
            // The typed characters become a variable like any other, and a setting if the name is
            // one.
            handleString(name, String.valueOf(response));        
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTSetStringVariable node, Object data) throws FTCLException {
        try {
            String name = node.getName();
            String value = parse(node.getValue());
            
            handleString(name, value);
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * Caches the variable name and it's <code>String</code> value.  If the 
     * <code>String</code> represents an <code>int</code> or a boolean, it
     * will try and parse it that way.
     * 
     * @param name the variable name
     * @param value the variable value
     * @throws FTCLException if an error occurs
     */
    private void handleString(String name, String value) throws FTCLException {
        // Every setting is also kept as a variable, so ${hostname} expands to the configured host.
        if(name.equals("hostname")) {
            setHostname(value);
        } else if(name.equals("username")) {
            setUsername(value);
        } else if(name.equals("password")) {
            setPassword(value);
        } else if(name.equals("logfile")) {
            setLogfile(value);
        } else if(name.equals("privatekey")) {
            // A missing key file throws here, and the variable is not stored either.
            setPrivateKey(value);
        } else if(name.equals("lineterm")) {
            setLineTerminator(value);
        } else if(name.equals("protocol")) {
            setProtocol(value);
            
            // Choosing an ftps or sftp protocol turns secure on. On an older Java runtime that
            // throws before the variable is stored.
            if(value.startsWith("ftps") || value.startsWith("sftp")) {
                setSecure(true);
            } else {
                setSecure(false);
            }
        } else {
            // Names without a dedicated setting are retried as an int and then as a boolean.
            // Setting port to the string "21" therefore changes the port. A value that is not a
            // number is quietly passed over here.
            try{
                int val = Integer.parseInt(value);
                handleInteger(name, val);
            }catch(Exception e) {}
            
            if(value.equals("true") || value.equals("false")) {
                handleBoolean(name, Boolean.valueOf(value).booleanValue());
            }
        }
        
        // This is stored last, so it overwrites the text written by handleInteger or
        // handleBoolean. "021" sets port 21, but ${port} then yields "021". Hashtable rejects a
        // null value with NullPointerException.
        addVariable(name,value);
    }
    
    /**
     * This method checks the variable name against a set of known fields.
     * 
     * @param name the variable name
     * @param value the variable value
     * @throws FTCLException if an error occurs
     */
    private void handleBoolean(String name, boolean value) throws FTCLException {
        if(name.equals("secure")) {
            setSecure(value);
            // Setting secure also switches protocol, to sftp when true and to ftp when false, so
            // the next connect builds an Sftp or an Ftp client.
            setProtocol(value ? "sftp" : "ftp");
        } else if(name.equals("debug")) {
            setDebug(value);
        } else if(name.equals("passive")) {
            setPassive(value);
        }
        
        // Stored as the text "true" or "false".
        addVariable(name,new Boolean(value).toString());
    }
    
    /**
     * This method checks the variable name against a set of known fields.
     * 
     * @param name the variable name
     * @param value the variable value
     */
    public void handleInteger(String name, int value) {
        if(name.equals("port")) {
            setPort(value);
        } else if(name.equals("timeout")) {
            setTimeout(value);
        }
            
        // Stored as decimal text, 21 as "21", so ${port} works in later strings.
        addVariable(name,Integer.toString(value));
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTSetDynamicVariable node, Object data) throws FTCLException {
        String name = node.getName();
        String value = parse(node.getValue());
        
        try {
            // Boolean is tested before integer. Only the exact lowercase words true and false
            // count, so "TRUE" is handled as a string.
            if (isBoolean(value)) {
                handleBoolean(name, Boolean.valueOf(value).booleanValue());
            }else if(isInteger(value)) {
                handleInteger(name, Integer.parseInt(value));
            } else {
                handleString(name, value);
            }
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * Returns true if the specified value is an int.
     * 
     * @param value the string to test
     * @return true if the value is an int, false otherwise
     */
    private boolean isInteger(String value) {
        boolean integer = true;
        try {
            // Null and values outside the int range fail to parse, so "3000000000" is treated as a
            // string.
            Integer.parseInt(value);
        } catch(Exception e) {
            integer = false;
        }
        
        return integer;
    }
    
    /**
     * Returns true if the specified value is boolean, else false.
     * 
     * @param value a <code>String</code> value
     * @return a <code>boolean</code> value
     */
    private boolean isBoolean(String value) {
        if(value != null 
        && (value.equals("true") || value.equals("false"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTChangeDirectory node, Object data) throws FTCLException {
        String dir = parse(node.getDirectory());
        
        try {
            // Without a client, the remote directory is not changed and no error is raised.
            if(client instanceof Ftp) {
                ((Ftp)client).setDir(dir);
            } else if(client instanceof Sftp) {
                ((Sftp)client).setDir(dir);
            } else if(client instanceof Ftps) {
                ((Ftps)client).setDir(dir);
            }
        }catch(Exception e) {
            throw new FTCLException("Error setting remote directory \"" + dir + "\": " + e.getMessage(), e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTChangeLocalDirectory node, Object data) throws FTCLException {
        // The directory is kept even with no client yet, so the next connect applies it. It is
        // also the first base tried for later local file lookups.
        localDir = new java.io.File(parse(node.getDirectory()));
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).setLocalDir(localDir);
            } else if(client instanceof Sftp) {
                ((Sftp)client).setLocalDir(localDir);
            } else if(client instanceof Ftps) {
                ((Ftps)client).setLocalDir(localDir);
            }
        }catch(Exception e) {
            throw new FTCLException(e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTConnect node, Object data) throws FTCLException {
        // Always builds a new client from the current settings before connecting.
        initClient();
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).connect();
            } else if(client instanceof Sftp) {
                ((Sftp)client).connect ();
            } else if(client instanceof Ftps) {
                ((Ftps)client).connect ();
            }
        } catch(Exception e) {
            // The stack trace goes to standard error in addition to the thrown exception.
            e.printStackTrace();
            throw new FTCLException("Error establishing connection: " + e.getMessage(), e);
        }
        applyMode();
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDisconnect node, Object data) throws FTCLException {
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).disconnect();
            } else if(client instanceof Sftp) {
                ((Sftp)client).disconnect();
            } else if(client instanceof Ftps) {
                ((Ftps)client).disconnect();
            }
        } catch(Exception e) {
            throw new FTCLException("Error disconnecting: " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDelete node, Object data) throws FTCLException {
        String file = parse(node.getFile());
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).deleteFile(file);
            } else if(client instanceof Sftp) {
                ((Sftp)client).deleteFile(file);
            } else if(client instanceof Ftps) {
                ((Ftps)client).deleteFile(file);
            }
        }catch(Exception e) {
            throw new FTCLException("Error deleting remote file \"" + file + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDeleteDirectory node, Object data) throws FTCLException {
        String dir = parse(node.getDirectory());
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).deleteDir(dir, true);
            } else if(client instanceof Sftp) {
                ((Sftp)client).deleteDir(dir, true);
            } else if(client instanceof Ftps) {
                ((Ftps)client).deleteDir(dir, true);
            }
        }catch(Exception e) {
            throw new FTCLException("Error deleting remote directory \"" + dir + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDeleteLocal node, Object data) throws FTCLException {
        java.io.File file = null;
        String filename = parse(node.getFile());
        
        try {
            // Lookup order is: the name under localDir, then the name as given (absolute, or
            // relative to the process working directory), then a search through FileUtils.
            if(localDir != null) {
                // may be relative or absolute
                file = new java.io.File(localDir,filename);
                
                if(file.exists()) {
                    fileUtils.delete(file);
                } else {
                    file = new java.io.File(filename);
                    
                    if(file.exists()) {
                        fileUtils.delete(file);
                    } else {
                        // attempt to find the file
                        fileUtils.delete(localDir, filename);
                    }
                }
            } else {
                // may be relative or absolute
                file = new java.io.File(filename);
                if(file.exists()) {
                    fileUtils.delete(file);
                } else {
                    fileUtils.delete(null, filename);
                }
            }
        }catch(Exception ioe) {
            throw new FTCLException("Error deleting local file \"" + file.getAbsolutePath() + "\": " + ioe.getMessage(),ioe);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDeleteLocalDirectory node, Object data) throws FTCLException {
        java.io.File dir = null;
        String dirname = parse(node.getDirectory());
        
        try {
            if(localDir != null) {
                dir = new java.io.File(localDir, dirname);
                
                if(dir.exists()) {
                    fileUtils.delete(dir);
                } else {
                    // The fallback path is deleted without an existence check. Only IOException is
                    // wrapped here.
                    dir = new java.io.File(dirname);
                    fileUtils.delete(dir);
                }
            } else {
                dir = new java.io.File(dirname);
                fileUtils.delete(dir);
            }
        }catch(java.io.IOException ioe) {
            throw new FTCLException("Error deleting local directory\"" + dir + "\": " + ioe.getMessage(),ioe);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDownload node, Object data) throws FTCLException {
        String file = parse(node.getFile());
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).download(file);
            } else if(client instanceof Sftp) {
                ((Sftp)client).download(file);
            } else if(client instanceof Ftps) {
                ((Ftps)client).download(file);
            }
        }catch(Exception e) {
            throw new FTCLException("Error downloading file\"" + file + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDownloadDir node, Object data) throws FTCLException {
        String dir = parse(node.getDirectory());
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).downloadDir(dir);
            } else if(client instanceof Sftp) {
                ((Sftp)client).downloadDir(dir);
            } else if(client instanceof Ftps) {
                ((Ftps)client).downloadDir(dir);
            }
        }catch(Exception e) {
            throw new FTCLException("Error downloading directory \"" + dir + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTMultiDownload node, Object data) throws FTCLException {
        String filter = parse(node.getFilter());
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).mdownload(filter);
            } else if(client instanceof Sftp) {
                ((Sftp)client).mdownload(filter);
            } else if(client instanceof Ftps) {
                ((Ftps)client).mdownload(filter);
            }
        }catch(Exception e) {
            throw new FTCLException("Error downloading files: " + e.getMessage(), e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTAppend node, Object data) throws FTCLException {
        String filename =  parse(node.getFile());
        String destination = parse(node.getDestination());
        java.io.File file = null;
        
        try {
            if(client instanceof Ftp) {
                Ftp ftp = (Ftp)client;
                
                // A name that exists under localDir wins; otherwise the name is used as given.
                if(localDir != null) {
                    file = new java.io.File(localDir,filename);
                    if(!file.exists()) {
                        file = new java.io.File(filename);
                    }
                } else {
                    file = new java.io.File(filename);
                }
                
                // A null or blank destination uploads under the local file name.
                if(destination != null && destination.trim().length() != 0) {
                    // Differs from the upload command only by the trailing true argument.
                    ftp.upload(file, destination, true);
                } else {
                    ftp.upload(file, true);
                }
            } else if(client instanceof Sftp) {
                Sftp sftp = (Sftp)client;
                
                if(localDir != null) {
                    file = new java.io.File(localDir,filename);
                    if(!file.exists()) {
                        file = new java.io.File(filename);
                    }
                } else {
                    file = new java.io.File(filename);
                }
                
                if(destination != null && destination.trim().length() != 0) {
                    sftp.upload(file, destination, true);
                } else {
                    sftp.upload(file, true);
                }
            } else if(client instanceof Ftps) {
                Ftps ftps = (Ftps)client;
                
                if(localDir != null) {
                    file = new java.io.File(localDir,filename);
                    if(!file.exists()) {
                        file = new java.io.File(filename);
                    }
                } else {
                    file = new java.io.File(filename);
                }
                
                if(destination != null && destination.trim().length() != 0) {
                    ftps.upload(file, destination, true);
                } else {
                    ftps.upload(file, true);
                }
            } else {
                // Caught by the handler below and wrapped, so the message reads "Error appending
                // file ...: Unable to append file. Not connected to server."
                throw new FTCLException("Unable to append file.  Not connected to server.");
            }
        } catch(Exception e) {
            throw new FTCLException("Error appending file \"" + filename + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTUpload node, Object data) throws FTCLException {
        String filename =  parse(node.getFile());
        String destination = parse(node.getDestination());
        java.io.File file = null;
        
        try {
            
            if(client instanceof Ftp) {
                Ftp ftp = (Ftp)client;
                
                if(localDir != null) {
                    file = new java.io.File(localDir,filename);
                    if(!file.exists()) {
                        file = new java.io.File(filename);
                    }
                } else {
                    file = new java.io.File(filename);
                }
                
                if(destination != null && destination.trim().length() != 0) {
                    ftp.upload(file, destination);
                } else {
                    ftp.upload(file);
                }
            } else if(client instanceof Sftp) {
                Sftp sftp = (Sftp)client;
                
                if(localDir != null) {
                    file = new java.io.File(localDir,filename);
                    if(!file.exists()) {
                        file = new java.io.File(filename);
                    }
                } else {
                    file = new java.io.File(filename);
                }
                
                if(destination != null && destination.trim().length() != 0) {
                    sftp.upload(file, destination);
                } else {
                    sftp.upload(file);
                }
            } else if(client instanceof Ftps) {
                Ftps ftps = (Ftps)client;
                
                if(localDir != null) {
                    file = new java.io.File(localDir,filename);
                    if(!file.exists()) {
                        file = new java.io.File(filename);
                    }
                } else {
                    file = new java.io.File(filename);
                }
                
                if(destination != null && destination.trim().length() != 0) {
                    ftps.upload(file, destination);
                } else {
                    ftps.upload(file);
                }
            } else {
                throw new FTCLException("Not connected to server yet.");
            }
            
        } catch(Exception e) {
            // Reports the resolved absolute path once a client branch has resolved it, and
            // otherwise the name from the script.
            throw new FTCLException("Error uploading file \"" + (file != null ? file.getAbsolutePath() : filename) + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTUploadDir node, Object data) throws FTCLException {
        String dirname =  parse(node.getDirectory());
        java.io.File dir = null;
        
        try {
            if(client instanceof Ftp) {
                Ftp ftp = (Ftp)client;
                
                if(localDir != null) {
                    dir = new java.io.File(localDir,dirname);
                    if(!dir.exists()) {
                        dir = new java.io.File(dirname);
                    }
                } else {
                    dir = new java.io.File(dirname);
                }
                
                ftp.uploadDir(dir);
            } else if(client instanceof Sftp) {
                Sftp sftp = (Sftp)client;
                
                if(localDir != null) {
                    dir = new java.io.File(localDir,dirname);
                    if(!dir.exists()) {
                        dir = new java.io.File(dirname);
                    }
                } else {
                    dir = new java.io.File(dirname);
                }
                
                sftp.uploadDir(dir);
            } else if(client instanceof Ftps) {
                Ftps ftps = (Ftps)client;
                
                if(localDir != null) {
                    dir = new java.io.File(localDir,dirname);
                    if(!dir.exists()) {
                        dir = new java.io.File(dirname);
                    }
                } else {
                    dir = new java.io.File(dirname);
                }
                
                ftps.uploadDir(dir);
            } else {
                throw new FTCLException("Unable to upload directory, not connected to server.");
            }
        
        } catch(java.lang.Exception e) {
            throw new FTCLException("Error uploading directory \"" + (dir != null ? dir.getAbsolutePath() : dirname) + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTMultiUpload node, Object data) throws FTCLException {
        String filter = parse(node.getFilter());
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).mupload(filter);
            } else if(client instanceof Sftp) {
                ((Sftp)client).mupload(filter);
            } else if(client instanceof Ftps) {
                ((Ftps)client).mupload(filter);
            } else {
                throw new FTCLException("Unable to perform upload, not connected to server.");
            }
        }catch(Exception e) {
            throw new FTCLException("Error uploading files: " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTMode node, Object data) throws FTCLException {
        // The mode is recorded first; a client that connects later gets it at connect. Values
        // other than ascii and binary are stored and change nothing.
        mode = parse(node.getMode());
        applyMode();
        return null;
    }
    
    /**
     * Applies the stored transfer mode to the client, if there is one.
     *
     * @throws FTCLException if the client refuses the mode
     */
    private void applyMode() throws FTCLException {
        try {
            
            if(client != null) {
                if(client instanceof Ftp) {
                    if(mode.equals("ascii")) {
                        ((Ftp)client).setAscii();
                    } else if(mode.equals("binary")) {
                        ((Ftp)client).setBinary();
                    }
                } else if(client instanceof Sftp) {
                    if(mode.equals("ascii")) {
                        ((Sftp)client).setAscii();
                    } else if(mode.equals("binary")) {
                        ((Sftp)client).setBinary();
                    }
                } else if(client instanceof Ftps) {
                    if(mode.equals("ascii")) {
                        ((Ftps)client).setAscii();
                    } else if(mode.equals("binary")) {
                        ((Ftps)client).setBinary();
                    }
                }
            }
        }catch(Exception e) {
            throw new FTCLException("Error setting transfer mode: " +e.getMessage(),e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTLocalRename node, Object data) throws FTCLException {
        java.io.File srcFile = null;
        java.io.File destFile = null;
        String src = parse(node.getSource());
        String dest = parse(node.getDest());
        boolean renamed = false;
        
        try {
            if(localDir != null) {
                srcFile = new java.io.File(localDir, src);
                destFile = new java.io.File(localDir, dest);
                
                // When the source exists under localDir, the destination is resolved under
                // localDir too.
                if(srcFile.exists()) {
                    renamed = srcFile.renameTo(destFile);
                } else {
                    // Otherwise both source and destination are taken as given, so the two bases
                    // are never mixed.
                    srcFile = new java.io.File(src);
                    destFile = new java.io.File(dest);
                    
                    renamed = srcFile.renameTo(new java.io.File(dest));
                }
            } else {
                srcFile = new java.io.File(src);
                destFile = new java.io.File(dest);
                
                renamed = srcFile.renameTo(destFile);
            }
        }catch(Exception e) {
            throw new FTCLException("Error renaming local file \"" + srcFile.getAbsolutePath() + "\": " + e.getMessage(),e);
        }
        
        // renameTo signals failure by returning false rather than throwing, so the result is
        // checked here.
        if(!renamed) {
            throw new FTCLException("Unable to rename file : " + src
                + " to file " + dest);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTRename node, Object data) throws FTCLException {
        String src = parse(node.getSource());
        String dest = parse(node.getDest());
        
        try {
            if(client instanceof Ftp) {
                ((Ftp)client).renameFile(src,dest);
            } else if(client instanceof Sftp) {
                ((Sftp)client).renameFile(src,dest);
            } else if(client instanceof Ftps) {
                ((Ftps)client).renameFile(src,dest);
            }
        }catch(Exception e) {
            throw new FTCLException("Error renaming file \"" + src + "\": " + e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTDirListing node, Object data) throws FTCLException {
        String filter = parse(node.getFilter());
        String results = null;
        
        try {
            if(client instanceof Ftp) {
                if(filter != null) {
                    results = ((Ftp)client).getDirListingAsString(filter);
                } else {
                    results = ((Ftp)client).getDirListingAsString(filter);
                }
            } else if(client instanceof Sftp) {
                // A missing filter arrives as null because parse passes null through. SFTP and
                // FTPS then use the unfiltered listing.
                if(filter != null) {
                    results = ((Sftp)client).getDirListingAsString(filter);
                } else {
                    results = ((Sftp)client).getDirListingAsString();
                }
            } else if(client instanceof Ftps) {
                if(filter != null) {
                    results = ((Ftps)client).getDirListingAsString(filter);
                } else {
                    results = ((Ftps)client).getDirListingAsString();
                }
            }
            
        }catch(Exception e) {
            throw new FTCLException("Error retrieving directory listing: " + e.getMessage(),e);
        }
        
        debug(results);
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object visit(ASTWait node, Object data) throws FTCLException {
        int wait = node.getWait();
        try{
            // This is int arithmetic: 5 seconds becomes 5000 ms. The product stays exact only up
            // to 2147483 seconds.
            Thread.sleep(wait * 1000); // convert seconds -> milliseconds
        }catch(InterruptedException ioe) {
            // ignored
        }
        
        return null;
    }
    
    /**
     * Returns true if debugging output is enabled.
     *
     * @return Returns the enableDebug.
     */
    public boolean isDebug() {
        return debug;
    }
    
    /**
     * Returns the hostname or IP address.
     *
     * @return Returns the hostname.
     */
    public String getHostname() {
        return hostname;
    }
    
    /**
     * Returns the local working directory.
     *
     * @return Returns the localDir.
     */
    public java.io.File getLocalDir() {
        return localDir;
    }
    
    /**
     * Returns the logfile.
     *
     * @return Returns the logfile.
     */
    public String getLogfile() {
        return logfile;
    }
    
    /**
     * Returns the transfer mode.
     *
     * @return Returns the mode.
     */
    public String getMode() {
        return mode;
    }
    
    /**
     * Returns true if Passive FTP transfer is enabled.
     *
     * @return Returns the passive.
     */
    public boolean isPassive() {
        return passive;
    }
    
    /**
     * Returns the password.
     *
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * Returns the connection port.
     *
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }
    
    /**
     * Returns true if a secure protocol is enabled.
     *
     * @return Returns the secure.
     */
    public boolean isSecure() {
        return secure;
    }
    
    /**
     * Returns the username.
     *
     * @return Returns the username.
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * Enables/disables debugging output.
     *
     * @param b The enableDebug to set.
     */
    public void setDebug(boolean b) {
        this.debug = b;
        
        // Forwarded so that a live client changes its output at once. A failure is printed, not
        // thrown.
        if(client != null) {
            try{
                if(client instanceof Ftp) {
                    ((Ftp)client).setDebug(debug);
                } else if(client instanceof Sftp) {
                    ((Sftp)client).setDebug(debug);
                } else if(client instanceof Ftps) {
                    ((Ftps)client).setDebug(debug);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sets the hostname or IP address.
     *
     * @param string The hostname to set.
     */
    public void setHostname(String string) {
        this.hostname = string;
    }
    
    /**
     * Sets the line termination for SFTP transfers.
     *
     * @param value the line termination characters
     */
    public void setLineTerminator(String value) {
        // Remembered for later connects and applied to an existing Sftp client.
        // CRLF maps to "\r\n", CR to "\r" and LF to "\n"; other values are ignored.
        this.lineTerminator = value;
        if(client instanceof Sftp) {
            if(value.equals("CRLF")) {
                ((Sftp)client).setLineTerminator("\r\n");
            } else if(value.equals("CR")) {
                ((Sftp)client).setLineTerminator("\r");
            } else if(value.equals("LF")) {
                ((Sftp)client).setLineTerminator("\n");
            }
        }
    }
    
    /**
     * Sets the local working directory.
     *
     * @param file The localDir to set.
     */
    public void setLocalDir(java.io.File file) {
        this.localDir = file;
    }
    
    /**
     * Sets the logfile.
     *
     * @param string The logfile to set.
     */
    public void setLogfile(String string) throws FTCLException {
        this.logfile = string;
        java.io.File tmp = new java.io.File(logfile);
        java.io.FileOutputStream fout = null;
        
        try{
            // FileOutputStream truncates an existing file, so each run starts the log afresh.
            fout = new java.io.FileOutputStream(new java.io.File(logfile));
        } catch(java.io.FileNotFoundException fnf) {
            // The log's folder is missing: make it, then open the log in it.
            try {
                tmp.getAbsoluteFile().getParentFile().mkdirs();
                fout = new java.io.FileOutputStream(tmp);
            } catch(java.io.IOException e) {
                throw new FTCLException("Unable to create logfile " + tmp.getAbsolutePath());
            }
        } catch(java.io.IOException ioe) {
            throw new FTCLException("Unable to create logfile " + tmp.getAbsolutePath());
        }
        
        // From here on, all debug output goes to the file instead of standard output, including
        // that of a live client.
        setDebugStream(new java.io.PrintStream(fout));
    }
    
    /**
     * Sets the <code>java.io.PrintStream</code> that writes all debugging 
     * output.
     *
     * @param ps a <code>java.io.PrintStream</code> value
     */
    public void setDebugStream(java.io.PrintStream ps) {
        this.debugStream = ps;
        
        // Forwarded so that a client created earlier switches streams too.
        if(client != null) {
            if(client instanceof Ftp) {
                ((Ftp)client).setDebugStream(debugStream);
            } else if(client instanceof Sftp) {
                ((Sftp)client).setDebugStream(debugStream);
            } else if(client instanceof Ftps) {
                ((Ftps)client).setDebugStream(debugStream);
            }
        }
    }
    
    /**
     * Sets the transfer mode for FTP connections.
     *
     * @param string a mode - either 'ascii' or 'binary'
     */
    public void setMode(String string) {
        this.mode = string;
    }
    
    /**
     * Enables Passive FTP transfers.
     *
     * @param b The passive to set.
     */
    public void setPassive(boolean b) {
        // Read only when an FTP or FTPS client is built. A connected client keeps its setting.
        this.passive = b;
    }
    
    /**
     * Sets the password.
     *
     * @param string The password to set.
     */
    public void setPassword(String string) {
        this.password = string;
    }
    
    /**
     * Sets the connection port.
     *
     * @param i The port to set.
     */
    public void setPort(int i) {
        // -1 means the client's default port. The value is read only when a client is built.
        this.port = i;
    }
    
    /**
     * Sets the connection timeout value.
     *
     * @param timeout the timeout value
     */
    public void setTimeout(int timeout) {
        // The value is in seconds and is read only when a client is built.
        this.timeout = timeout;
    }
    
    /**
     * Enables a secure protocol.
     *
     * @param b The secure to set.
     */
    public void setSecure(boolean b) throws FTCLException {
        if(b) {
            // Only enabling is checked. "1.4.2_10" passes, while "1.4.1_07" and "1.3.1" are
            // rejected.
            String version = System.getProperty("java.version");
            if(version.startsWith("1.4.1")
            || version.startsWith("1.4.0")
            || version.startsWith("1.3")
            || version.startsWith("1.2")
            || version.startsWith("1.1")) {
                throw new FTCLException("Found Java " + version + ". Java 1.4.2 or above required to use SFTP protocol.");
            }
        }
        
        this.secure = b;
    }
    
    /**
     * Sets the username.
     *
     * @param string The username to set.
     */
    public void setUsername(String string) {
        this.username = string;
    }
    
    /**
     * This method evaluates the expression passed to it, and replaces any tokens
     * with the values stored in the variables datastore (hashtable).  Tokens are 
     * denoted by the format '${token}'.
     * 
     * <p>Note: This is a recursive method.
     * 
     * @param str the expression to evaluate
     * @return the evaluated expression
     */
    public String evaluate(String str) {
        // Null in, null out. parse relies on this so that an absent node value stays null.
        if(str != null) {
            StringBuffer buffer = new StringBuffer();
            // The closing brace is searched for only from the first "${" onward, so a "}" before
            // it is ignored. When there is no "${", start is -1 and the branch is skipped whatever
            // end holds.
            int start = str.indexOf("${");
            int end = str.indexOf("}",str.indexOf("${"));
            
            // Only the first token is replaced per call, and the result is evaluated again. With
            // name set to "report", "out/${name}.txt" becomes "out/report.txt". A value that
            // itself contains "${...}" is expanded in turn.
            if(start != -1 && end != -1) {
                buffer.append(str.substring(0,start));
                String key = str.substring(start + 2,end);
                String value = getVariable(key);
                buffer.append(value);
                buffer.append(str.substring(end + 1));
                return evaluate(buffer.toString()); // recursive call
            } else {
                buffer.append(str);
                // Escapes are undone once, after every token is replaced, so escape sequences
                // inside variable values are unescaped as well.
                return unescape(buffer.toString());
            }
        }
        
        return null;
    }
    
    /**
     * Replaces backslash escape sequences in the specified value
     *
     * @param s the value to unescape
     * @return the unescaped value
     */
    public static String unescape(String s) {
        // s must not be null; evaluate does the null check before calling here.
        StringBuffer result = new StringBuffer(s.length());
        
        // don't break if an incorrect value is sent
        try{
            for (int i = 0; i < s.length(); i++) {
                // The && short-circuits, so charAt(i + 1) is read only after a backslash. A
                // backslash as the last character throws, the catch ends the loop, and that
                // backslash is dropped. "a\tb" becomes a, tab, b. A backslash before any other
                // character is kept, along with that character.
                if (s.charAt(i) == '\\' && s.charAt(i + 1) == '\"') {
                    // replace \" with "
                    result.append("\"");
                    // Skips the character consumed by the escape.
                    i++;
                } else if (s.charAt(i) == '\\' && s.charAt(i + 1) == 'r') {
                    result.append("\r");
                    i++;
                } else if (s.charAt(i) == '\\' && s.charAt(i + 1) == 'n') {
                    result.append("\n");
                    i++;
                } else if (s.charAt(i) == '\\' && s.charAt(i + 1) == 't') {
                    result.append("\t");
                    i++;
                } else if (s.charAt(i) == '\\' && s.charAt(i + 1) == '\\') {
                    // replace \\ with \
                    result.append("\\");
                    i++;
                } else {
                    result.append(s.charAt(i));
                }
            }
        }catch(Exception e) {}
        
        return result.toString();
    }
    
    /**
     * Helper method that outputs debugging messages.
     *
     * @param msg a <code>String</code> value
     */
    public void debug(String msg) {
        // All echoing goes through here, so setting debug to false silences it. Messages go to
        // whatever debugStream currently holds.
        if(debug) {
            debugStream.println(msg);
        }
    }
    
    /**
     * Event notification that a file has been copied.
     * 
     * @param evt the event
     */
    public void fileCopied(FileCopiedEvent evt) {
        String msg = "Copied " + evt.getSourcePath()
        + " to " + evt.getDestinationPath();
        debug(msg);
    }
    
    /**
     * Event notification that a file has been deleted.
     * 
     * @param evt the event
     */
    public void fileDeleted(FileDeletedEvent evt) {
        String msg = "Deleted " + evt.getPath();
        debug(msg);
    }
    
    /**
     * Event notification that a file has been renamed.
     * 
     * @param evt the event
     */
    public void fileRenamed(FileRenamedEvent evt) {
        String msg = "Renamed " + evt.getSourcePath()
        + " to " + evt.getDestinationPath();
        debug(msg);
    }
    
    /**
     * Event notification that a directory has been deleted.
     *
     * @param event the event
     */
    public void deleteDir(FtpDeleteDirEvent event) {
        String msg = "Deleted directory " + event.getDirectory();
        debug(msg);
    }
    
    /**
     * Event notification that a file has been deleted.
     *
     * @param event the event
     */
    public void deleteFile(FtpDeleteFileEvent event) {
        String msg = "Deleted file " + event.getFile();
        debug(msg);
    }
    
    /**
     * Event notification that a file has been renamed.
     *
     * @param event the event
     */
    public void renameFile(FtpRenameFileEvent event) {
        String msg = "Renamed file " + event.getOldName()
        + " to " + event.getNewName();
        debug(msg);
    }
    
    /**
     * Event notification that a directory has been created.
     * 
     * @param event the event
     */
    public void createDir(FtpCreateDirEvent event) {
        String msg = "Created remote directory " + event.getDirectory();
        debug(msg);
    }
    
    /**
     * Event notification that the remote directory has changed.
     *
     * @param event the event
     */
    public void changeDir(FtpChangeDirEvent event) {
        String msg = "Set remote directory to " + event.getDirectory();
        debug(msg);
    }
    
    /**
     * Event notification that a command has been sent to the FTP server.
     * 
     * @param evt the event
     */
    public void commandSent(FtpCommandEvent evt) {
    }
    
    /**
     * Event notification that a connection has been established.
     * 
     * @param evt the event
     */
    public void connected(FtpConnectedEvent evt) {
        String msg = "Connected to hostname " + evt.getHostname();
        debug(msg);
    }
    
    /**
     * Event notification that a connection has been lost.
     * 
     * @param evt the event
     */
    public void connectionLost(FtpConnectionLostEvent evt) {
    }
    
    /**
     * Event notification that a connection has been disconnected.
     * 
     * @param evt the event
     */
    public void disconnected(FtpDisconnectedEvent evt) {
        String msg = "Disconnnected from hostname " + evt.getHostname();
        debug(msg);
    }
    
    /**
     * Event notification that a file has been downloaded from the FTP server.
     * 
     * @param evt the event
     */
    public void download(FtpDownloadEvent evt) {
        String msg = "Downloaded " + evt.getFilename()
        + ", " + evt.getSize() + " bytes in " + evt.getTime() + " ms";
        debug(msg);
    }
    
    /**
     * Event notification that an operation is in-progress.
     * 
     * @param evt the event
     */
    public void progress(FtpProgressEvent evt) {
    }
    
    /**
     * Event notification that a server directory listing has been received.
     * 
     * @param evt the event
     */
    public void listing(FtpListingEvent evt) {
    }
    
    /**
     * Event notification that an FTP response has been received from the FTP server.
     * 
     * @param evt the event
     */
    public void responseReceived(FtpResponseEvent evt) {
    }
    
    /**
     * Event notification that an upload of a file has finished.
     *
     * @param evt the event
     */
    public void upload(FtpUploadEvent evt) {
        String msg = "Uploaded " + evt.getFilename()
        + ", " + evt.getSize() + " bytes in " + evt.getTime() + " ms";
        debug(msg);
    }
    
    /**
     * Event for data connection traned by an FTP client or server.
     *
     * @param event the event
     */
    public void dataConnection(FtpDataConnectionEvent event) {
    }
    
    /** 
     * Event notification that the FTP server has been tested.  This event is only useful
     * for debugging purposes.
     *
     * @param event <code>FTPTestEvent</code> event 
     */        
    public void test(FtpTestEvent event) {
    }
    
    /**
     * This method notifies listeners after a connection has been
     * established with the SFTP server.
     *
     * @param evt an event containing relevant data about the connected SFTP server
     */
    public void connected(SftpConnectedEvent evt){
        String msg = "Connected to hostname " + evt.getHostname();
        debug(msg);
    }
    
    /**
     * Event notification that a directory has been deleted.
     *
     * @param event the event
     */
    public void deleteDir(SftpDeleteDirEvent event) {
        String msg = "Deleted directory " + event.getDirectory();
        debug(msg);
    }
    
    /**
     * Event notification that a file has been deleted.
     *
     * @param event the event
     */
    public void deleteFile(SftpDeleteFileEvent event) {
        String msg = "Deleted file " + event.getFile();
        debug(msg);
    }
    
    /**
     * Event notification that a file has been renamed.
     *
     * @param event the event
     */
    public void renameFile(SftpRenameFileEvent event) {
        String msg = "Renamed file from "
        + event.getOldFile()
        + " to " + event.getNewFile();
        debug(msg);
    }
    
    /**
     * Event notification that a directory has been created.
     *
     * @param event the event
     */
    public void createDir(SftpCreateDirEvent event) {
        String msg = "Created directory " + event.getDirectory();
        debug(msg);
    }
    
    /**
     * Event notification that the remote directory has changed.
     *
     * @param event the event
     */
    public void changeDir(SftpChangeDirEvent event) {
        String msg = "Set remote directory to " + event.getDirectory();
        debug(msg);
    }
    
    /**
     * This method notifies listeners after a directory listing
     * is received from the SFTP server.
     *
     * @param evt an event containing relevant data about the directory listing
     */
    public void dirListing(SftpListingEvent evt){}
    
    /**
     * This method notifies listeners after a file is downloaded
     * via an SFTP download operation.
     *
     * @param evt an event containing relevant data about downloaded remote file
     */
    public void download(SftpDownloadEvent evt ){
        String msg = "Downloaded " + evt.getFilename()
        + ", " + evt.getFilesize()
        + " bytes in " + evt.getTime()
        + " ms";
        debug(msg);
    }
    
    /**
     * This method notifies listeners after disconnection from the
     * SFTP server.
     *
     * @param evt an even containing relevant data about SFTP server disconnection
     */
    public void disconnected(SftpDisconnectedEvent evt){
        String msg = "Disconnnected from hostname " + evt.getHostname();
        debug(msg);
    }
    
    /**
     * This method permits notification of file transfer progress notification
     * during SFTP download and upload operations.
     *
     * @param evt an event containing relevant data about the file transfer progress
     */
    public void progress(SftpProgressEvent evt){}
    
    /**
     * This method notifies listeners after a file is uploaded
     * via an SFTP upload operation.
     *
     * @param evt an event containing relevant data about uploaded remote file
     */
    public void upload(SftpUploadEvent evt ){
        String msg = "Uploaded " + evt.getFilename()
        + ", " + evt.getFilesize()
        + " bytes in " + evt.getTime()
        + " ms";
        debug(msg);
    }
    
    /**
     * Returns the private key.
     *
     * @return a <code>String</code> value
     */
    public String getPrivateKey() {
        return privateKey;
    }
    
    /**
     * Sets the private key.
     *
     * @param string a <code>String</code> value
     */
    public void setPrivateKey(String string) throws FTCLException {
        java.io.File pk = new java.io.File(string);
        // The key file must exist before the script names it. On failure the field keeps its
        // previous value.
        if(!pk.exists()) {
            throw new FTCLException("Private key " + pk.getAbsolutePath() + " not found.");
        }
        
        this.privateKey = string;
    }
    
    /**
     * Closes the debug stream if it was previously set.
     */
    public void closeDebugStream() {
        // The identity check keeps System.out open, while a log file stream is closed.
        if(debugStream != System.out)
            debugStream.close();
    }
    
    /**
     * Returns the protocol used for the connection.
     * 
     * @return the protocol used for the connection.
     */
    public String getProtocol() {
        return protocol;
    }
    
    /**
     * Sets the protocol used for the connection.
     * 
     * @param string the protocol used for the connection
     */
    public void setProtocol(String string) {
        this.protocol = string;
    }
}
