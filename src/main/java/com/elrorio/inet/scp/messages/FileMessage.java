package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;

public final class FileMessage implements Message
{

    final private String name;
    final private long length;

    /**
     * The name must pass Assert.isValidString; the length is the number of content bytes that
     * follow the message.
     */
    public FileMessage(String name, long length)
    {
        Assert.isValidString(name);
        this.name = name;
        this.length = length;
    }

    public String getName()
    {
        return name;
    }

    public long getLength()
    {
        return length;
    }

}
