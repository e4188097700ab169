/*
 * Holds eleven boolean open options, each false until its setter is called, with a getter and
 * setter for each and a toString that lists them all. The class enforces no rule about which
 * options may be combined; callers set only the ones they need. JFileInputStream builds one with
 * openExisting and readLock set, then passes it with a read-only access mask to
 * JFile.getRandomAccessFile.
 */
package com.elrorio.inet.file;

public class JFileOpenFlags {
    protected boolean createNew;
    protected boolean createTruncate;
    /**
     * This is one of the two options JFileInputStream sets to open a file that already exists for
     * reading.
     */
    protected boolean openExisting;
    protected boolean openOrCreate;
    protected boolean truncateExisting;
    protected boolean append;
    protected boolean appendAtomic;
    protected boolean text;
    /**
     * JFileInputStream sets this one, together with openExisting, when it opens a file for
     * reading.
     */
    protected boolean readLock;
    protected boolean writeLock;
    /**
     * These fields are protected, so a subclass can change them directly without going through the
     * setters.
     */
    protected boolean deleteLock;

    public boolean createNew() {
        return createNew;
    }

    public void setCreateNew(boolean createNew) {
        this.createNew = createNew;
    }

    public boolean createTruncate() {
        return createTruncate;
    }

    public void setCreateTruncate(boolean createTruncate) {
        this.createTruncate = createTruncate;
    }

    public boolean openExisting() {
        return openExisting;
    }

    public void setOpenExisting(boolean openExisting) {
        this.openExisting = openExisting;
    }

    public boolean openOrCreate() {
        return openOrCreate;
    }

    public void setOpenOrCreate(boolean openOrCreate) {
        this.openOrCreate = openOrCreate;
    }

    public boolean truncateExisting() {
        return truncateExisting;
    }

    public void setTruncateExisting(boolean truncateExisting) {
        this.truncateExisting = truncateExisting;
    }

    public boolean append() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public boolean appendAtomic() {
        return appendAtomic;
    }

    public void setAppendAtomic(boolean appendAtomic) {
        this.appendAtomic = appendAtomic;
    }

    public boolean text() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public boolean readLock() {
        return readLock;
    }

    public void setReadLock(boolean readLock) {
        this.readLock = readLock;
    }

    public boolean writeLock() {
        return writeLock;
    }

    public void setWriteLock(boolean writeLock) {
        this.writeLock = writeLock;
    }

    public boolean deleteLock() {
        return deleteLock;
    }

    public void setDeleteLock(boolean deleteLock) {
        this.deleteLock = deleteLock;
    }

    /**
     * Fields appear in declaration order, so a fresh instance prints all eleven options as false.
     */
    public String toString() {
        return "JFileOpenFlags " + "{" +
               "createNew=" + createNew +
               ", createTruncate=" + createTruncate +
               ", openExisting=" + openExisting +
               ", openOrCreate=" + openOrCreate +
               ", truncateExisting=" + truncateExisting +
               ", append=" + append +
               ", appendAtomic=" + appendAtomic +
               ", text=" + text +
               ", readLock=" + readLock +
               ", writeLock=" + writeLock +
               ", deleteLock=" + deleteLock +
               '}';
    }
}
