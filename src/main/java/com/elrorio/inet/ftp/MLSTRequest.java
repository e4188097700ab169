/*
 * Sends MLST through the interpreter, with the filename when it is non-empty, and parses the
 * second line of the positive reply into an FtpFile using a parser shared by all requests.
 * setFilename must be called before execute, because isValid needs a non-null filename. getFile
 * returns null until execute succeeds.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Request which is used to retrieve a directory listing for a specific file.
 */
public final class MLSTRequest extends AbstractRequest {
    private static final String COMMAND = "MLST";

    private static final MLSDParser PARSER = new MLSDParser();

    private String filename;
    private FtpFile file;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        Assert.notNull(filename);
        this.filename = filename;
    }

    public FtpFile getFile() {
        return file;
    }

    public boolean isValid() {
        return filename != null;
    }

    public void execute(ClientProtocolInterpreter interpreter) throws FtpException {
        Assert.notNull(interpreter);

        assertIsValid();

        // An empty filename sends a bare MLST.
        String command = filename.length() > 0 ? (COMMAND + " " + filename) : COMMAND;
        interpreter.sendCommand(command);
        String reply = interpreter.receiveReply();
        assertIsPositive(reply);
        BufferedReader reader = new BufferedReader(new StringReader(reply));
        try {
            reader.readLine();// skip first line;
            String line = reader.readLine();
            // Any exception thrown while reading or parsing the entry line is rethrown as
            // FtpException with the same message.
            file = PARSER.parse(line);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
}
