package com.elrorio.inet.file;

import java.io.IOException;
import java.util.Date;

/**
 * An abstract file or directory of a {@code JFileSystem}, addressed by path.
 */
public interface JFile {

    /**
     * Gets the name of this file, the last part of its path.
     * @return the file name
     */
    public String getFilename();

    /**
     * Gets the path of this file.
     * @return the path
     */
    public String getPath();

    /**
     * Gets the directory that holds this file.
     * @return the parent directory
     */
    public JFile getParentFile();

    /**
     * @return the type of this file
     * @throws IOException if an I/O error occurs
     */
    public JFileType getType() throws IOException;

    /**
     * @return <code>true</code> if this file is a directory
     * @throws IOException if an I/O error occurs
     */
    public boolean isDirectory() throws IOException;

    /**
     * @return the size of this file in bytes
     * @throws IOException if an I/O error occurs
     */
    public long getFilesize() throws IOException;

    /**
     * @return the owner of this file
     * @throws IOException if an I/O error occurs
     */
    public String getOwner() throws IOException;

    /**
     * @param owner the new owner of this file
     * @throws IOException if an I/O error occurs
     */
    public void setOwner(String owner) throws IOException;

    /**
     * @return the group of this file
     * @throws IOException if an I/O error occurs
     */
    public String getGroup() throws IOException;

    /**
     * @param group the new group of this file
     * @throws IOException if an I/O error occurs
     */
    public void setGroup(String group) throws IOException;

    /**
     * @return the permissions of this file
     * @throws IOException if an I/O error occurs
     */
    public JFilePermissions getPermissions() throws IOException;

    /**
     * @return the permissions of this file as text, e.g. "-rw-r--r--"
     * @throws IOException if an I/O error occurs
     */
    public String getPermission() throws IOException;

    /**
     * @param permissions the new permissions of this file
     * @throws IOException if an I/O error occurs
     */
    public void setPermissions(JFilePermissions permissions) throws IOException;

    /**
     * @return the last access time in seconds
     * @throws IOException if an I/O error occurs
     */
    public long getAccessTime() throws IOException;

    /**
     * @return the nanoseconds of the last access time
     * @throws IOException if an I/O error occurs
     */
    public long getAccessTimeNsec() throws IOException;

    /**
     * @return the creation time in seconds
     * @throws IOException if an I/O error occurs
     */
    public long getCreationTime() throws IOException;

    /**
     * @return the nanoseconds of the creation time
     * @throws IOException if an I/O error occurs
     */
    public long getCreationTimeNsec() throws IOException;

    /**
     * @return the last modification time in seconds
     * @throws IOException if an I/O error occurs
     */
    public long getModificationTime() throws IOException;

    /**
     * @return the nanoseconds of the last modification time
     * @throws IOException if an I/O error occurs
     */
    public long getModificationTimeNsec() throws IOException;

    /**
     * @return the last modification date
     * @throws IOException if an I/O error occurs
     */
    public Date getDate() throws IOException;

    /**
     * @return the last modification time as text
     * @throws IOException if an I/O error occurs
     */
    public String getTime() throws IOException;

    /**
     * @return the access control list of this file
     * @throws IOException if an I/O error occurs
     */
    public JAcl[] getAcl() throws IOException;

    /**
     * @param acls the new access control list of this file
     * @throws IOException if an I/O error occurs
     */
    public void setAcl(JAcl[] acls) throws IOException;

    /** @return <code>true</code> if this file is read-only @throws IOException if an I/O error occurs */
    public boolean isReadOnly() throws IOException;

    /** @return <code>true</code> if this is a system file @throws IOException if an I/O error occurs */
    public boolean isSystem() throws IOException;

    /** @return <code>true</code> if this file is hidden @throws IOException if an I/O error occurs */
    public boolean isHidden() throws IOException;

    /** @return <code>true</code> if names are case insensitive @throws IOException if an I/O error occurs */
    public boolean isCaseInsensitive() throws IOException;

    /** @return <code>true</code> if the archive flag is set @throws IOException if an I/O error occurs */
    public boolean isArchive() throws IOException;

    /** @param archive the archive flag @throws IOException if an I/O error occurs */
    public void setArchive(boolean archive) throws IOException;

    /** @return <code>true</code> if this file is encrypted @throws IOException if an I/O error occurs */
    public boolean isEncrypted() throws IOException;

    /** @return <code>true</code> if this file is compressed @throws IOException if an I/O error occurs */
    public boolean isCompressed() throws IOException;

    /** @return <code>true</code> if this file is sparse @throws IOException if an I/O error occurs */
    public boolean isSparse() throws IOException;

    /** @return <code>true</code> if this file is append-only @throws IOException if an I/O error occurs */
    public boolean isAppendOnly() throws IOException;

    /** @return <code>true</code> if this file is immutable @throws IOException if an I/O error occurs */
    public boolean isImmutable() throws IOException;

    /** @param immutable the immutable flag @throws IOException if an I/O error occurs */
    public void setImmutable(boolean immutable) throws IOException;

    /** @return <code>true</code> if writes are synchronous @throws IOException if an I/O error occurs */
    public boolean isSync() throws IOException;

    /** @param sync the sync flag @throws IOException if an I/O error occurs */
    public void setSync(boolean sync) throws IOException;

    /**
     * @return <code>true</code> if this file exists
     * @throws IOException if an I/O error occurs
     */
    public boolean exists() throws IOException;

    /**
     * Creates this file empty unless it exists.
     * @throws IOException if an I/O error occurs
     */
    public void createNewFile() throws IOException;

    /**
     * Creates this directory unless it exists.
     * @throws IOException if an I/O error occurs
     */
    public void createNewDirectory() throws IOException;

    /**
     * Creates this file as a link to the target.
     * @param target the file the link points to
     * @throws IOException if an I/O error occurs
     */
    public void createNewLink(JFile target) throws IOException;

    /**
     * Renames this file.
     * @param dest the new file
     * @throws IOException if an I/O error occurs
     */
    public void renameTo(JFile dest) throws IOException;

    /**
     * Deletes this file or empty directory.
     * @throws IOException if an I/O error occurs
     */
    public void delete() throws IOException;

    /**
     * Deletes this file, or this directory with all it holds.
     * @throws IOException if an I/O error occurs
     */
    public void deleteRecursive() throws IOException;

    /**
     * @return the files of this directory
     * @throws IOException if an I/O error occurs
     */
    public JFile[] listFiles() throws IOException;

    /**
     * @param filter the filter the files must pass
     * @return the files of this directory that the filter accepts
     * @throws IOException if an I/O error occurs
     */
    public JFile[] listFiles(JFileFilter filter) throws IOException;

    /**
     * @return the file this link points to
     * @throws IOException if an I/O error occurs
     */
    public JFile getLinkTarget() throws IOException;

    /**
     * Opens this file for random access.
     * @param openFlags how to open the file
     * @param accessType the access wanted
     * @return the opened file
     * @throws IOException if an I/O error occurs
     */
    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags openFlags, JAcl.Mask accessType) throws IOException;

    /**
     * @return the file system that holds this file
     */
    public JFileSystem getFileSystem();
}
