/*
 * Keeps a modification time and an access time exactly as given; handlers pass the modification
 * time to File.setLastModified, which expects milliseconds since the epoch.
 */
package com.elrorio.inet.scp.messages;

public final class TimeMessage implements Message
{

    private long modificationTime;
    private long accessTime;

    public TimeMessage(long modificationTime, long accessTime)
    {
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
    }

    public long getModificationTime()
    {
        return modificationTime;
    }

    public long getAccessTime()
    {
        return accessTime;
    }

}
