/*
 * Records a remote rename as old name, new name and directory path, and routes itself to
 * FtpListener.renameFile through accept, skipping a null listener.
 */
package com.elrorio.inet.ftp;

public class FtpRenameFileEvent extends FtpEvent
{
    private String oldName;
    private String newName;
    private String path;

    public FtpRenameFileEvent(Object source, String oldName, String newName, String path)
    {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.renameFile(this);
        }
    }

    public String getPath()
    {
        return path;
    }

    public String getOldName()
    {
        return oldName;
    }

    public String getNewName()
    {
        return newName;
    }

    /**
     * Builds a readable message; a null field appears as the text "null" through string
     * concatenation.
     */
    public String toString()
    {
        return "Renamed file " + oldName + " to " + newName + " from remote directory path of " + path; //$NON-NLS-1$
    }
}
