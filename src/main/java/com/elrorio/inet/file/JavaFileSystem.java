package com.elrorio.inet.file;

/**
 * The local file system, the default of a configuration that takes a {@code JFileSystem}.
 * It has no {@code JFile}s of its own: getFile is not supported.
 */
public class JavaFileSystem implements JFileSystem {
    private static final JavaFileSystem INSTANCE = new JavaFileSystem();

    private JavaFileSystem() {
    }

    /**
     * Gets the only instance.
     *
     * @return the local file system
     */
    public static JavaFileSystem getInstance() {
        return INSTANCE;
    }

    public JFile getFile(String pathname) {
        throw new UnsupportedOperationException("unsupported operation");
    }

    public JFile getFile(JFile parent, String child) {
        throw new UnsupportedOperationException("unsupported operation");
    }

    /**
     * The local file system stays open: this does nothing.
     */
    public void close() {
    }

    public boolean isClosed() {
        return false;
    }
}
