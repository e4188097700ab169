package com.elrorio.inet.file;

/**
 * A file system that holds {@code JFile}s.
 */
public interface JFileSystem {
    /**
     * Gets the file of the given path.
     *
     * @param pathname the path
     * @return the file
     */
    public JFile getFile(String pathname);

    /**
     * Gets the child file of a directory.
     *
     * @param parent the directory
     * @param child the name of the file in the directory
     * @return the file
     */
    public JFile getFile(JFile parent, String child);

    /**
     * Closes this file system.
     */
    public void close();

    /**
     * @return <code>true</code> if this file system is closed
     */
    public boolean isClosed();
}
