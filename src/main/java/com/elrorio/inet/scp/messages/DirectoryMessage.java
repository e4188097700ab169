/*
 * Immutable carrier of a directory name, checked with Assert.isValidString when the message is
 * built.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;

public final class DirectoryMessage implements Message
{

    final private String name;

    public DirectoryMessage(String name)
    {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

}
