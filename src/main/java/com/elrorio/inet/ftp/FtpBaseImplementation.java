package com.elrorio.inet.ftp;

import com.elrorio.inet.util.TimedSocket;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The FTP client engine: the control connection and its replies, data connections in passive
 * (PASV/EPSV) and active (PORT/EPRT) mode, and the commands of RFC 959, RFC 2428 and RFC 3659
 * (SIZE, MDTM, REST, MLST/MLSD) with MFMT, FEAT and MODE Z.
 * <p>
 * The engine fires the events of the operations it runs (connect, disconnect, directory and file
 * changes, uploads, downloads, progress, listings, commands, replies, data connections and a lost
 * connection) with the owning <code>Ftp</code> as their source, so the <code>Ftp</code> fires
 * none of these itself. Directory listings are read with the owning <code>Ftp</code>'s parser.
 */
public class FtpBaseImplementation extends FtpImplementation
{
    /**
     * Transfer mode TYPE A: text, sent with CRLF line ends.
     */
    public static final int ASCII = 1;
    /**
     * Transfer mode TYPE I: bytes as they are.
     */
    public static final int BINARY = 2;

    private static final String CRLF = "\r\n"; //$NON-NLS-1$
    /**
     * Replies from this code on are negative (4xx transient, 5xx permanent).
     */
    private static final int NEGATIVE = 400;
    /**
     * Times of MDTM, MFMT and MLSD are in UTC (RFC 3659).
     */
    private static final String TIME_VAL = "yyyyMMddHHmmss"; //$NON-NLS-1$
    private static final Pattern PASV_REPLY = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)"); //$NON-NLS-1$
    private static final String UNIQUE_NAME = "FILE:"; //$NON-NLS-1$
    /**
     * In auto mode, files whose names end with one of these go in ASCII, the others in binary.
     */
    private static final String[] TEXT_EXTENSIONS = {".txt", ".htm", ".html", ".xml", ".csv", ".log", ".ini", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                                                     ".properties", ".java", ".c", ".h", ".sh", ".bat"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    private Socket controlSocket = null;
    private BufferedReader controlIn = null;
    private Writer controlOut = null;
    /**
     * The data connection every transfer uses; a subclass may put another in its place.
     */
    protected FtpConnection dataConnection = new SocketConnection();

    private int responseCode = 0;
    private String response = null;
    /**
     * The reply that opened the last upload's data transfer.
     */
    private String preliminaryResponse = null;
    /**
     * FEAT lines of the current connection; null until FEAT is sent.
     */
    private Vector features = null;

    private boolean useEPSV = false;
    private boolean useEPRT = false;
    private boolean errorOnSizeCommand = false;
    private boolean connectBeforeCommand = false;
    private int dataPort = 0;
    private int dataPortStart = 0;
    private int dataPortEnd = 0;
    private boolean passive = true;
    private String natAddress = null;
    private int transferMode = BINARY;
    /**
     * The mode of the last TYPE sent on this connection; 0 before any.
     */
    private int sentMode = 0;
    private boolean compression = false;
    /**
     * True while the server is in MODE Z. setCompression takes effect at the next transfer.
     */
    private boolean compressionSent = false;

    public synchronized void setUseEPSV(boolean useEPSV)
    {
        this.useEPSV = useEPSV;
    }

    public synchronized boolean getUseEPSV()
    {
        return useEPSV;
    }

    public synchronized void setUseEPRT(boolean useEPRT)
    {
        this.useEPRT = useEPRT;
    }

    public synchronized boolean getUseEPRT()
    {
        return useEPRT;
    }

    public synchronized void setErrorOnSizeCommand(boolean errorOnSizeCommand)
    {
        this.errorOnSizeCommand = errorOnSizeCommand;
    }

    public synchronized boolean getErrorOnSizeCommand()
    {
        return errorOnSizeCommand;
    }

    /**
     * A data port above 0 is the only port active mode listens on; 0 uses the data port range.
     */
    public synchronized void setDataPort(int dataPort)
    {
        this.dataPort = dataPort;
    }

    public synchronized int getDataPort()
    {
        return dataPort;
    }

    /**
     * When set, a command sent while no connection is open first connects and logs in.
     */
    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand)
    {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public synchronized boolean getConnectBeforeCommand()
    {
        return connectBeforeCommand;
    }

    public synchronized int getDataPortStart()
    {
        return dataPortStart;
    }

    public synchronized int getDataPortEnd()
    {
        return dataPortEnd;
    }

    /**
     * First port of the range active mode listens on; 0 lets the system choose.
     */
    public synchronized void setDataPortStart(int dataPortStart)
    {
        this.dataPortStart = dataPortStart;
    }

    public synchronized void setDataPortEnd(int dataPortEnd)
    {
        this.dataPortEnd = dataPortEnd;
    }

    /**
     * Connects and reads the server's welcome.
     *
     * @throws FtpException if the connection fails or the server refuses it
     */
    public void connect() throws FtpException
    {
        connect(true);
    }

    /**
     * Opens the control connection, through the proxy when one is set. Logging in is
     * {@link #login()}'s work.
     *
     * @param waitWelcome if true, read the welcome reply and fail on a negative one; if false, the
     *                    caller reads it with {@link #readResponse()}
     */
    public synchronized void connect(boolean waitWelcome) throws FtpException
    {
        int serverPort = (port > 0 ? port : DEFAULT_FTP_PORT);
        Socket socket;
        try
        {
            if (proxyHostname != null)
            {
                socket = TimedSocket.getSocket(host, serverPort, timeout, proxyHostname, proxyPort,
                                               proxyUsername, proxyPassword, proxyType);
            } else
            {
                socket = TimedSocket.getSocket(host, serverPort, timeout);
            }
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        try
        {
            setControlSocket(socket);
        } catch (FtpException ex)
        {
            closeControlConnection();
            throw ex;
        }
        features = null;
        compressionSent = false;
        sentMode = 0;
        debugPrint("Connected to " + host + ":" + serverPort); //$NON-NLS-1$ //$NON-NLS-2$

        if (waitWelcome)
        {
            readResponse();
            if (responseCode >= NEGATIVE)
            {
                closeControlConnection();
                throw new FtpException(response);
            }
        }
        fireEvent(new FtpConnectedEvent(getEventSource(), host));
    }

    /**
     * Sends USER, PASS and, when the server asks for one, ACCT; then sets the transfer mode.
     *
     * @throws FtpException if the server refuses the login
     */
    public synchronized void login() throws FtpException
    {
        sendCommand("USER " + user); //$NON-NLS-1$
        readResponse();
        if (responseCode == 331)
        {
            sendCommand("PASS " + password); //$NON-NLS-1$
            readResponse();
        }
        if ((responseCode == 332) && (account != null))
        {
            sendCommand("ACCT " + account); //$NON-NLS-1$
            readResponse();
        }
        if (responseCode >= 300)
        {
            throw new FtpException(response);
        }
        sendTransferMode();
    }

    /**
     * Sends SITE PSWD with both passwords.
     */
    public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException
    {
        issueCommandCheck("SITE PSWD " + oldPassword + " " + newPassword); //$NON-NLS-1$ //$NON-NLS-2$
        password = newPassword;
    }

    /**
     * Sends QUIT and closes the control connection. Errors are ignored.
     */
    public synchronized void disconnect()
    {
        if (!isConnected())
        {
            return;
        }
        try
        {
            sendCommand("QUIT"); //$NON-NLS-1$
            readResponse();
        } catch (FtpException ex)
        {
            // the connection is closed below anyway
        }
        closeControlConnection();
        fireEvent(new FtpDisconnectedEvent(getEventSource(), host));
    }

    public synchronized boolean isConnected()
    {
        return (controlSocket != null) && !controlSocket.isClosed();
    }

    /**
     * Sends a command and reads its replies through any preliminary (1xx) one to the final one.
     * The reply code is not checked.
     *
     * @return all reply lines read, separated by CRLF
     */
    public synchronized String issueCommand(String ftpCommand) throws FtpException
    {
        sendCommand(ftpCommand);
        readResponse();
        StringBuffer buf = new StringBuffer(response);
        while (isPreliminary())
        {
            readResponse();
            buf.append(CRLF).append(response);
        }
        return buf.toString();
    }

    /**
     * As {@link #issueCommand(String)}, but a negative final reply throws FtpException.
     */
    public synchronized String issueCommandCheck(String ftpCommand) throws FtpException
    {
        String reply = issueCommand(ftpCommand);
        checkResponse();
        return reply;
    }

    /**
     * Compares the name with the first word of each FEAT line, ignoring case. A server that
     * refuses FEAT supports nothing.
     */
    public synchronized boolean isFeatureSupported(String featureName)
    {
        try
        {
            Vector lines = getFeatures();
            for (int i = 0; i < lines.size(); i++)
            {
                StringTokenizer st = new StringTokenizer((String)lines.elementAt(i));
                if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase(featureName))
                {
                    return true;
                }
            }
        } catch (FtpException ex)
        {
            debugPrint(ex.getMessage());
        }
        return false;
    }

    /**
     * Sends the file with STOR, or APPE when appending.
     *
     * @param startPoint       above 0: skips that many bytes of the input, and without append
     *                         sends REST so the server writes from there
     * @param bytesLeft        above 0: sends at most that many bytes; otherwise up to the end of the input
     * @param skipResponseRead if true, the final reply is left for the caller to read
     * @return the final reply, or the preliminary one when skipResponseRead is set
     */
    public synchronized String upload(InputStream in, String remoteName, boolean isAppend, long startPoint, long bytesLeft,
                                      boolean skipResponseRead) throws FtpException
    {
        if (startPoint > 0)
        {
            skip(in, startPoint);
        }
        String command = (isAppend ? "APPE " : "STOR ") + remoteName; //$NON-NLS-1$ //$NON-NLS-2$
        return send(in, remoteName, command, (isAppend ? 0 : startPoint), bytesLeft, skipResponseRead);
    }

    /**
     * Reads the file with RETR into the stream, which is left open.
     *
     * @param startPoint above 0: sends REST so the server starts there
     * @param bytesLeft  above 0: reads at most that many bytes; otherwise up to the end of the file
     */
    public synchronized void download(OutputStream out, String name, long startPoint, long bytesLeft) throws FtpException
    {
        String path = getEventPath();
        long start = System.currentTimeMillis();
        boolean ascii = useAscii(name);
        openDataConnection("RETR " + name, startPoint); //$NON-NLS-1$
        long count = 0;
        try
        {
            count = copy(dataConnection.getInputStream(), out, name, path, FtpProgressEvent.DOWNLOAD, bytesLeft,
                         ascii, false);
        } finally
        {
            dataConnection.close();
        }
        readResponse();
        if (!interrupted && ((bytesLeft <= 0) || (count < bytesLeft)))
        {
            checkResponse();
        }
        checkInterrupted();
        fireEvent(new FtpDownloadEvent(getEventSource(), name, path, count, System.currentTimeMillis() - start));
    }

    /**
     * Starts RETR and returns the data as the server sends it (no line end conversion). Closing
     * the stream closes the data connection and reads the final reply.
     *
     * @param skipSize above 0: sends REST so the server starts there
     */
    public synchronized InputStream getInputStream(String filename, long skipSize) throws FtpException
    {
        useAscii(filename);
        openDataConnection("RETR " + filename, skipSize); //$NON-NLS-1$
        return new FilterInputStream(dataConnection.getInputStream())
        {
            private boolean closed = false;

            public void close() throws IOException
            {
                if (!closed)
                {
                    closed = true;
                    finishStream();
                }
            }
        };
    }

    /**
     * Starts STOR, or APPE when appending, and returns the stream to write to, sent as written
     * (no line end conversion). Closing the stream closes the data connection and reads the final
     * reply.
     *
     * @param skipSize above 0 and without append: sends REST so the server writes from there
     */
    public synchronized OutputStream getOutputStream(String filename, boolean append, long skipSize) throws FtpException
    {
        useAscii(filename);
        openDataConnection((append ? "APPE " : "STOR ") + filename, (append ? 0 : skipSize)); //$NON-NLS-1$ //$NON-NLS-2$
        return new FilterOutputStream(dataConnection.getOutputStream())
        {
            private boolean closed = false;

            public void write(byte[] b, int off, int len) throws IOException
            {
                out.write(b, off, len);
            }

            public void close() throws IOException
            {
                if (!closed)
                {
                    closed = true;
                    flush();
                    finishStream();
                }
            }
        };
    }

    /**
     * Sends the file with STOU.
     *
     * @param remoteName name the server may base the unique name on, or null
     * @return the name the server stored the file under ("FILE: name" in its reply), or null
     *         if the server did not tell
     */
    public synchronized String uploadUnique(InputStream in, String remoteName) throws FtpException
    {
        String command = (remoteName != null ? "STOU " + remoteName : "STOU"); //$NON-NLS-1$ //$NON-NLS-2$
        String reply = send(in, remoteName, command, 0, 0, false);
        String name = getUniqueName(preliminaryResponse);
        return (name != null ? name : getUniqueName(reply));
    }

    /**
     * Sends SIZE.
     *
     * @return size of the file in bytes
     */
    public synchronized long getFileSize(String remoteName) throws FtpException
    {
        issueCommandCheck("SIZE " + remoteName); //$NON-NLS-1$
        try
        {
            return Long.parseLong(getResponseText().trim());
        } catch (NumberFormatException ex)
        {
            throw new FtpException(response, ex);
        }
    }

    /**
     * Sends MDTM and reads its time as UTC.
     */
    public synchronized Date getFileTimeStamp(String remoteName) throws FtpException
    {
        issueCommandCheck("MDTM " + remoteName); //$NON-NLS-1$
        String text = getResponseText().trim();
        try
        {
            return createTimeFormat().parse(text.length() > TIME_VAL.length() ? text.substring(0, TIME_VAL.length()) : text);
        } catch (ParseException ex)
        {
            throw new FtpException(response, ex);
        }
    }

    /**
     * Sets the modification time with MFMT.
     */
    public synchronized void setFileTimeStamp(String remoteName, Date date) throws FtpException
    {
        setFileModificationTime(remoteName, date);
    }

    /**
     * Sets the creation time with MFCT.
     */
    public synchronized void setFileCreationTime(String remoteName, Date date) throws FtpException
    {
        issueCommandCheck("MFCT " + createTimeFormat().format(date) + " " + remoteName); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Sets the modification time with MFMT.
     */
    public synchronized void setFileModificationTime(String remoteName, Date date) throws FtpException
    {
        issueCommandCheck("MFMT " + createTimeFormat().format(date) + " " + remoteName); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public synchronized void deleteFile(String remoteName) throws FtpException
    {
        issueCommandCheck("DELE " + remoteName); //$NON-NLS-1$
        if (hasListeners())
        {
            fireEvent(new FtpDeleteFileEvent(getEventSource(), remoteName, getEventPath()));
        }
    }

    public synchronized void renameFile(String sourceRemoteName, String targetRemoteName) throws FtpException
    {
        issueCommand("RNFR " + sourceRemoteName); //$NON-NLS-1$
        if (responseCode != 350)
        {
            throw new FtpException(response);
        }
        issueCommandCheck("RNTO " + targetRemoteName); //$NON-NLS-1$
        if (hasListeners())
        {
            fireEvent(new FtpRenameFileEvent(getEventSource(), sourceRemoteName, targetRemoteName, getEventPath()));
        }
    }

    /**
     * Lists the directory with LIST and reads it with the owning Ftp's parser (UnixParser if
     * there is none).
     *
     * @param path LIST argument (a path or options such as "-a"); null or empty lists the current
     *             directory
     * @return vector of <code>FtpFile</code> objects
     */
    public synchronized Vector getDirListing(String path) throws FtpException
    {
        FtpFileParser parser = getFtpFileParser();
        return parse((parser != null ? parser : new UnixParser()), list("LIST", path), null); //$NON-NLS-1$
    }

    /**
     * Lists the names with NLST.
     *
     * @param path NLST argument; null or empty lists the current directory
     * @return vector of names (String)
     */
    public synchronized Vector getNameListing(String path) throws FtpException
    {
        Vector names = new Vector();
        StringTokenizer st = new StringTokenizer(list("NLST", path), CRLF); //$NON-NLS-1$
        while (st.hasMoreTokens())
        {
            names.addElement(st.nextToken());
        }
        return names;
    }

    /**
     * Sends PWD.
     *
     * @return the quoted directory of the reply
     */
    public synchronized String getDir() throws FtpException
    {
        issueCommandCheck("PWD"); //$NON-NLS-1$
        String text = getResponseText();
        int start = text.indexOf('"');
        if (start == -1)
        {
            return text.trim();
        }
        StringBuffer dir = new StringBuffer();
        for (int i = start + 1; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if (ch == '"')
            {
                // a doubled quote stands for one quote in the name
                if ((i + 1 < text.length()) && (text.charAt(i + 1) == '"'))
                {
                    i++;
                } else
                {
                    break;
                }
            }
            dir.append(ch);
        }
        return dir.toString();
    }

    public synchronized void setDir(String path) throws FtpException
    {
        issueCommandCheck("CWD " + path); //$NON-NLS-1$
        if (hasListeners())
        {
            fireEvent(new FtpChangeDirEvent(getEventSource(), getDir()));
        }
    }

    public synchronized void dirUp() throws FtpException
    {
        issueCommandCheck("CDUP"); //$NON-NLS-1$
        if (hasListeners())
        {
            fireEvent(new FtpChangeDirEvent(getEventSource(), getDir()));
        }
    }

    public synchronized void makeDir(String dir) throws FtpException
    {
        issueCommandCheck("MKD " + dir); //$NON-NLS-1$
        if (hasListeners())
        {
            fireEvent(new FtpCreateDirEvent(getEventSource(), dir, getEventPath()));
        }
    }

    /**
     * Removes the directory with RMD; with recursive, its contents first.
     */
    public synchronized void deleteDir(String dir, boolean recursive) throws FtpException
    {
        if (recursive)
        {
            deleteDirRecursive(dir);
            return;
        }
        issueCommandCheck("RMD " + dir); //$NON-NLS-1$
        if (hasListeners())
        {
            fireEvent(new FtpDeleteDirEvent(getEventSource(), dir, getEventPath()));
        }
    }

    /**
     * Sends MLST.
     *
     * @param path file or directory; empty for the current directory
     */
    public synchronized FtpFile getMachineFileListing(String path) throws FtpException
    {
        MLSTRequest request = new MLSTRequest();
        request.setFilename(path);
        request.execute(new FtpProtocolInterpreter(this));
        return request.getFile();
    }

    public synchronized Vector getMachineDirListing(String path) throws FtpException
    {
        return getMachineDirListing(path, null);
    }

    /**
     * Lists the directory with MLSD. MLSDParser leaves out the entries of the listed directory
     * itself and of its parent (types cdir and pdir).
     *
     * @param path       MLSD argument; null or empty lists the current directory
     * @param typeFilter name of the one MLSD type to keep, such as "file" or "dir", ignoring case;
     *                   null or empty keeps all
     * @return vector of <code>FtpFile</code> objects
     */
    public synchronized Vector getMachineDirListing(String path, String typeFilter) throws FtpException
    {
        return parse(new MLSDParser(), list("MLSD", path), typeFilter); //$NON-NLS-1$
    }

    /**
     * Sends FEAT once per connection.
     *
     * @return the feature lines of the reply (String), trimmed
     */
    public synchronized Vector getFeatures() throws FtpException
    {
        if (features == null)
        {
            String reply = issueCommandCheck("FEAT"); //$NON-NLS-1$
            Vector lines = new Vector();
            StringTokenizer st = new StringTokenizer(reply, CRLF);
            // the first and the last line carry the reply code
            for (int i = 0, n = st.countTokens(); i < n; i++)
            {
                String line = st.nextToken();
                if ((i > 0) && (i < n - 1) && (line.trim().length() > 0))
                {
                    lines.addElement(line.trim());
                }
            }
            features = lines;
        }
        return features;
    }

    /**
     * Sends SYST.
     *
     * @return the reply text after the code, such as "UNIX Type: L8"
     */
    public synchronized String getSystemType() throws FtpException
    {
        issueCommandCheck("SYST"); //$NON-NLS-1$
        return getResponseText().trim();
    }

    public synchronized String noop() throws FtpException
    {
        return issueCommandCheck("NOOP"); //$NON-NLS-1$
    }

    /**
     * @return {@link #ASCII} or {@link #BINARY}
     */
    public synchronized int getTransferMode()
    {
        return transferMode;
    }

    /**
     * Sends TYPE at once when connected; otherwise at login.
     *
     * @param mode {@link #ASCII} or {@link #BINARY}
     */
    public synchronized void setTransferMode(int mode) throws FtpException
    {
        transferMode = mode;
        if (isConnected())
        {
            sendTransferMode();
        }
    }

    public synchronized boolean isPassive()
    {
        return passive;
    }

    public synchronized void setPassive(boolean isPassive)
    {
        this.passive = isPassive;
    }

    /**
     * Sets the address placed in PORT and EPRT when no port address is set.
     *
     * @param ipAddr address or host name; null to use the control connection's local address
     * @throws FtpException if the name cannot be resolved
     */
    public synchronized void setNATAddress(String ipAddr) throws FtpException
    {
        try
        {
            natAddress = (ipAddr != null ? InetAddress.getByName(ipAddr).getHostAddress() : null);
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    public synchronized String getNATAddress()
    {
        return natAddress;
    }

    /**
     * Turns MODE Z on or off from the next transfer on.
     */
    public synchronized void setCompression(boolean compression)
    {
        this.compression = compression;
    }

    public synchronized boolean getCompression()
    {
        return compression;
    }

    public synchronized int getResponseCode()
    {
        return responseCode;
    }

    /**
     * @return the last reply read, all its lines separated by CRLF, code line first
     */
    public synchronized String getResponse()
    {
        return response;
    }

    /**
     * Reads one reply, single- or multi-line. A closed connection fires FtpConnectionLostEvent,
     * a read timeout throws FtpTimeoutException.
     */
    public synchronized void readResponse() throws FtpException
    {
        if (controlIn == null)
        {
            throw new FtpException("Not connected"); //$NON-NLS-1$
        }
        try
        {
            String line = readLine();
            if (line.length() < 3)
            {
                throw new FtpException("Bad reply: " + line); //$NON-NLS-1$
            }
            String code = line.substring(0, 3);
            StringBuffer buf = new StringBuffer(line);
            if ((line.length() > 3) && (line.charAt(3) == '-'))
            {
                do
                {
                    line = readLine();
                    buf.append(CRLF).append(line);
                } while (!(line.startsWith(code + " ") || line.equals(code))); //$NON-NLS-1$
            }
            responseCode = Integer.parseInt(code);
            response = buf.toString();
        } catch (NumberFormatException ex)
        {
            throw new FtpException("Bad reply code: " + ex.getMessage(), ex); //$NON-NLS-1$
        } catch (InterruptedIOException ex)
        {
            throw new FtpTimeoutException("Timeout reading reply", ex); //$NON-NLS-1$
        } catch (IOException ex)
        {
            if (ex instanceof FtpException)
            {
                throw (FtpException)ex;
            }
            throw new FtpException(ex.getMessage(), ex);
        }
        debugPrint(response);
        fireEvent(new FtpResponseEvent(getEventSource(), response));
    }

    public synchronized void setSendBufferSize(int sendBufferSize)
    {
        dataConnection.setSendBufferSize(sendBufferSize);
    }

    public synchronized void setReceiveBufferSize(int receiveBufferSize)
    {
        dataConnection.setReceiveBufferSize(receiveBufferSize);
    }

    /**
     * Sends one command line. With "connect before command" set and no connection open, connects
     * and logs in first.
     *
     * @param command command without the line end
     */
    public synchronized void sendCommand(String command) throws FtpException
    {
        if (connectBeforeCommand && !isConnected())
        {
            connect();
            login();
        }
        if (controlOut == null)
        {
            throw new FtpException("Not connected"); //$NON-NLS-1$
        }
        try
        {
            controlOut.write(command + CRLF);
            controlOut.flush();
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        debugPrint(command);
        fireEvent(new FtpCommandEvent(getEventSource(), command));
    }

    /**
     * @return the control connection's socket, or null when not connected
     */
    protected synchronized Socket getControlSocket()
    {
        return controlSocket;
    }

    /**
     * Makes the socket the control connection, read and written in the wire encoding; a subclass
     * puts a secured socket in place of the plain one with it.
     */
    protected synchronized void setControlSocket(Socket socket) throws FtpException
    {
        try
        {
            socket.setSoTimeout(timeout);
            controlSocket = socket;
            controlIn = new BufferedReader(getInputStreamReader(socket.getInputStream()));
            controlOut = getOutputStreamWriter(socket.getOutputStream());
        } catch (FtpException ex)
        {
            throw ex;
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * @return the parser of the owning client, or null
     */
    protected FtpFileParser getFtpFileParser()
    {
        return (ftp != null ? ftp.getFtpFileParser() : null);
    }

    /**
     * @return the owning client, or this engine when it has none
     */
    protected Object getEventSource()
    {
        return (ftp != null ? ftp : this);
    }

    /**
     * @return true if the last reply is preliminary (1xx)
     */
    private boolean isPreliminary()
    {
        return (responseCode >= 100) && (responseCode < 200);
    }

    /**
     * Throws FtpException with the last reply if it is negative.
     */
    private void checkResponse() throws FtpException
    {
        if (responseCode >= NEGATIVE)
        {
            throw new FtpException(response);
        }
    }

    private void checkInterrupted() throws FtpException
    {
        if (interrupted)
        {
            throw new FtpException("Transfer interrupted"); //$NON-NLS-1$
        }
    }

    /**
     * @return the text of the last reply's last line, after the code
     */
    private String getResponseText()
    {
        String last = response.substring(response.lastIndexOf('\n') + 1);
        return (last.length() > 4 ? last.substring(4) : ""); //$NON-NLS-1$
    }

    private String readLine() throws IOException
    {
        String line = controlIn.readLine();
        if (line == null)
        {
            closeControlConnection();
            fireEvent(new FtpConnectionLostEvent(getEventSource()));
            throw new FtpException("Connection closed by server"); //$NON-NLS-1$
        }
        return line;
    }

    private void closeControlConnection()
    {
        try
        {
            if (controlSocket != null)
            {
                controlSocket.close();
            }
        } catch (IOException ex)
        {
            // nothing more to do with a socket that failed to close
        }
        controlSocket = null;
        controlIn = null;
        controlOut = null;
    }

    private void sendTransferMode() throws FtpException
    {
        issueCommandCheck(transferMode == ASCII ? "TYPE A" : "TYPE I"); //$NON-NLS-1$ //$NON-NLS-2$
        sentMode = transferMode;
    }

    /**
     * Chooses the mode of a file's transfer (in auto mode by its name, else the transfer mode) and
     * sends TYPE when the server is in another.
     *
     * @return true for ASCII
     */
    private boolean useAscii(String name) throws FtpException
    {
        int mode = (autoMode ? BINARY : transferMode);
        for (int i = 0; autoMode && (name != null) && (i < TEXT_EXTENSIONS.length); i++)
        {
            if (name.toLowerCase().endsWith(TEXT_EXTENSIONS[i]))
            {
                mode = ASCII;
            }
        }
        if (mode != sentMode)
        {
            issueCommandCheck(mode == ASCII ? "TYPE A" : "TYPE I"); //$NON-NLS-1$ //$NON-NLS-2$
            sentMode = mode;
        }
        return (mode == ASCII);
    }

    /**
     * @return the current remote directory ending with "/" when a listener will receive it, else ""
     */
    private String getEventPath() throws FtpException
    {
        if (!hasListeners())
        {
            return ""; //$NON-NLS-1$
        }
        String dir = getDir();
        return (dir.endsWith("/") ? dir : dir + "/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private SimpleDateFormat createTimeFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat(TIME_VAL);
        format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
        return format;
    }

    /**
     * @return the name after "FILE:" in a STOU reply, or null
     */
    private String getUniqueName(String reply)
    {
        int index = (reply != null ? reply.indexOf(UNIQUE_NAME) : -1);
        if (index == -1)
        {
            return null;
        }
        String name = reply.substring(index + UNIQUE_NAME.length()).trim();
        int end = name.indexOf(": "); //$NON-NLS-1$
        return (end != -1 ? name.substring(0, end) : name);
    }

    /**
     * Uploads through a data connection opened for the command.
     *
     * @return the final reply, or the preliminary one when skipResponseRead is set
     */
    private String send(InputStream in, String remoteName, String command, long restart, long bytesLeft,
                        boolean skipResponseRead) throws FtpException
    {
        String path = getEventPath();
        long start = System.currentTimeMillis();
        boolean ascii = useAscii(remoteName);
        openDataConnection(command, restart);
        preliminaryResponse = response;
        long count = 0;
        try
        {
            count = copy(in, dataConnection.getOutputStream(), remoteName, path, FtpProgressEvent.UPLOAD, bytesLeft,
                         false, ascii);
        } finally
        {
            dataConnection.close();
        }
        if (skipResponseRead)
        {
            return preliminaryResponse;
        }
        readResponse();
        checkResponse();
        checkInterrupted();
        fireEvent(new FtpUploadEvent(getEventSource(), remoteName, path, count, System.currentTimeMillis() - start));
        return response;
    }

    /**
     * Parses a listing and fires FtpListingEvent.
     *
     * @param typeFilter MLSD type name the entries must have, or null or empty for all
     */
    private Vector parse(FtpFileParser parser, String text, String typeFilter) throws FtpException
    {
        Vector files = new Vector();
        boolean all = (typeFilter == null) || (typeFilter.length() == 0);
        try
        {
            for (Enumeration e = parser.parse(new BufferedReader(new StringReader(text))); e.hasMoreElements();)
            {
                FtpFile file = (FtpFile)e.nextElement();
                MLSEntry.Type type = (all ? null : new MLSEntryAssembler().restoreEntry(file.toString()).getType());
                if (all || ((type != null) && type.getName().equalsIgnoreCase(typeFilter)))
                {
                    files.addElement(file);
                }
            }
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        if (hasListeners())
        {
            fireEvent(new FtpListingEvent(getEventSource(), files.elements()));
        }
        return files;
    }

    /**
     * Runs a listing command and reads its data as text in the wire encoding.
     */
    private String list(String command, String path) throws FtpException
    {
        openDataConnection(((path != null) && (path.length() > 0) ? command + " " + path : command), 0); //$NON-NLS-1$
        StringBuffer text = new StringBuffer();
        try
        {
            Reader reader = getInputStreamReader(dataConnection.getInputStream());
            char[] buf = new char[blockSize];
            for (int n; (n = reader.read(buf)) != -1;)
            {
                text.append(buf, 0, n);
            }
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        } finally
        {
            dataConnection.close();
        }
        readResponse();
        checkResponse();
        return text.toString();
    }

    /**
     * Sets up the data connection as the passive flag says, sends REST when restart is above 0,
     * sends the command and reads its preliminary reply.
     */
    private void openDataConnection(String command, long restart) throws FtpException
    {
        if (compression != compressionSent)
        {
            issueCommandCheck(compression ? "MODE Z" : "MODE S"); //$NON-NLS-1$ //$NON-NLS-2$
            compressionSent = compression;
        }
        dataConnection.setCompression(compression);
        try
        {
            if (passive)
            {
                openPassive();
            } else
            {
                prepareActive();
            }
            if (restart > 0)
            {
                issueCommand("REST " + restart); //$NON-NLS-1$
                if (responseCode != 350)
                {
                    throw new FtpException(response);
                }
            }
            sendCommand(command);
            readResponse();
            checkResponse();
            if (!passive)
            {
                dataConnection.openIncoming(timeout, linger);
            }
        } catch (FtpException ex)
        {
            dataConnection.close();
            throw ex;
        }
        fireEvent(new FtpDataConnectionEvent(getEventSource()));
    }

    private void openPassive() throws FtpException
    {
        String dataHost;
        int dataPort;
        if (useEPSV)
        {
            // 229 Entering Extended Passive Mode (|||port|)
            issueCommandCheck("EPSV"); //$NON-NLS-1$
            String text = getResponseText();
            int open = text.indexOf('(');
            try
            {
                char delimiter = text.charAt(open + 1);
                int end = text.indexOf(delimiter, open + 4);
                dataPort = Integer.parseInt(text.substring(open + 4, end));
            } catch (RuntimeException ex)
            {
                throw new FtpException("Bad EPSV reply: " + response, ex); //$NON-NLS-1$
            }
            dataHost = controlSocket.getInetAddress().getHostAddress();
        } else
        {
            // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
            issueCommandCheck("PASV"); //$NON-NLS-1$
            Matcher matcher = PASV_REPLY.matcher(getResponseText());
            if (!matcher.find())
            {
                throw new FtpException("Bad PASV reply: " + response); //$NON-NLS-1$
            }
            dataHost = matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3) + "." + matcher.group(4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            dataPort = Integer.parseInt(matcher.group(5)) * 256 + Integer.parseInt(matcher.group(6));
        }
        if (proxyHostname != null)
        {
            dataConnection.openOutgoing(dataHost, dataPort, timeout, linger, proxyHostname, proxyPort, proxyUsername,
                                        proxyPassword, proxyType);
        } else
        {
            dataConnection.openOutgoing(dataHost, dataPort, timeout, linger);
        }
    }

    private void prepareActive() throws FtpException
    {
        if (dataPort > 0)
        {
            dataConnection.prepareIncoming(dataPort, dataPort, timeout);
        } else
        {
            dataConnection.prepareIncoming(dataPortStart, dataPortEnd, timeout);
        }
        int localPort = dataConnection.getServerSocket().getLocalPort();
        String address = (portAddress != null ? portAddress :
                          (natAddress != null ? natAddress : controlSocket.getLocalAddress().getHostAddress()));
        if (useEPRT)
        {
            String protocol = (address.indexOf(':') != -1 ? "2" : "1"); //$NON-NLS-1$ //$NON-NLS-2$
            issueCommandCheck("EPRT |" + protocol + "|" + address + "|" + localPort + "|"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } else
        {
            issueCommandCheck("PORT " + address.replace('.', ',') + "," + (localPort >> 8) + "," + (localPort & 0xff)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Closes a stream of getInputStream/getOutputStream: the data connection, then the final reply.
     */
    private synchronized void finishStream() throws IOException
    {
        dataConnection.close();
        readResponse();
        checkResponse();
    }

    /**
     * Copies the data, firing progress events. In ASCII mode a download turns CRLF into the local
     * line separator, an upload turns a bare LF into CRLF; text on the wire is in the wire encoding,
     * text on disk in the disk encoding. Stops early when interrupted.
     *
     * @param limit above 0: copy at most that many bytes
     * @return number of bytes read from in
     */
    private long copy(InputStream in, OutputStream out, String name, String path, int mode, long limit,
                      boolean fromWire, boolean toWire) throws FtpException
    {
        long count = 0;
        try
        {
            if (fromWire || toWire)
            {
                Reader reader = (fromWire ? getInputStreamReader(in) : getDiskReader(in));
                Writer writer = (toWire ? getOutputStreamWriter(out) : getDiskWriter(out));
                String lineEnd = (toWire ? CRLF : System.getProperty("line.separator")); //$NON-NLS-1$
                boolean cr = false;
                for (int ch; !interrupted && ((limit <= 0) || (count < limit)) && ((ch = reader.read()) != -1);)
                {
                    count++;
                    if (ch == '\n')
                    {
                        writer.write(lineEnd);
                    } else
                    {
                        if (cr)
                        {
                            writer.write('\r');
                        }
                        if (ch != '\r')
                        {
                            writer.write(ch);
                        }
                    }
                    cr = (ch == '\r');
                    if ((count % blockSize == 0) && hasListeners())
                    {
                        fireEvent(new FtpProgressEvent(getEventSource(), name, path, mode, count, blockSize, -1));
                    }
                }
                if (cr)
                {
                    writer.write('\r');
                }
                writer.flush();
            } else
            {
                byte[] buf = new byte[blockSize];
                for (int n; !interrupted && ((limit <= 0) || (count < limit)) &&
                            ((n = in.read(buf, 0, (int)((limit > 0) ? Math.min(buf.length, limit - count) : buf.length))) != -1);)
                {
                    out.write(buf, 0, n);
                    count += n;
                    if (hasListeners())
                    {
                        fireEvent(new FtpProgressEvent(getEventSource(), name, path, mode, count, n, -1));
                    }
                }
                out.flush();
            }
        } catch (InterruptedIOException ex)
        {
            throw new FtpTimeoutException(ex.getMessage(), ex);
        } catch (IOException ex)
        {
            if (ex instanceof FtpException)
            {
                throw (FtpException)ex;
            }
            throw new FtpException(ex.getMessage(), ex);
        }
        return count;
    }

    private Reader getDiskReader(InputStream in) throws IOException
    {
        return ((encodingDisk != null) && (encodingDisk.length() > 0) ?
                new InputStreamReader(in, encodingDisk) : new InputStreamReader(in));
    }

    private Writer getDiskWriter(OutputStream out) throws IOException
    {
        return ((encodingDisk != null) && (encodingDisk.length() > 0) ?
                new OutputStreamWriter(out, encodingDisk) : new OutputStreamWriter(out));
    }
}
