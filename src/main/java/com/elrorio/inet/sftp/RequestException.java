package com.elrorio.inet.sftp;

import com.elrorio.util.Assert;

/**
 * RequestException
 */
public class RequestException extends SftpException
{

    /**
     * Both packets are kept so callers can see which request failed and what the server sent back.
     */
    final private SftpPacket request;
    final private SftpPacket response;

    /**
     * Creates a new RequestException
     *
     * @param request  request packet
     * @param response response packet
     */
    public RequestException(SftpPacket request, SftpPacket response)
    {
        // Default message when the caller gives no detail.
        super("Bad server response");
        // Neither packet may be null, so the getters never return null.
        Assert.notNull(request);
        Assert.notNull(response);
        this.request = request;
        this.response = response;
    }

    /**
     * Creates a new RequestException
     *
     * @param message  error message
     * @param request  request packet
     * @param response response packet
     */
    public RequestException(String message, SftpPacket request, SftpPacket response)
    {
        super(message);
        Assert.notNull(request);
        Assert.notNull(response);
        this.request = request;
        this.response = response;
    }

    public SftpPacket getRequest()
    {
        return request;
    }

    public SftpPacket getResponse()
    {
        return response;
    }

}
