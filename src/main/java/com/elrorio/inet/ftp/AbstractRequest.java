package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

/**
 * Base class of the requests that run over a <code>ClientProtocolInterpreter</code>.
 */
public abstract class AbstractRequest {

    /**
     * @return true if the request holds everything it needs to run
     */
    public abstract boolean isValid();

    /**
     * Sends the request and reads its reply.
     */
    public abstract void execute(ClientProtocolInterpreter interpreter) throws FtpException;

    /**
     * Throws IllegalStateException if the request is not valid.
     */
    protected void assertIsValid() {
        Assert.isValidState(isValid(), "request is not valid");
    }

    /**
     * Throws FtpException if the reply is not a positive one (code 400 and above, or unreadable).
     */
    protected void assertIsPositive(String reply) throws FtpException {
        int code;
        try {
            code = Integer.parseInt(reply.substring(0, 3));
        } catch (Exception e) {
            throw new FtpException("bad reply: " + reply, e);
        }
        if (code >= 400) {
            throw new FtpException(reply);
        }
    }
}
