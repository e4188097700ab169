package com.elrorio.inet.file;

/**
 * A filter for {@code JFile}s.
 */
public interface JFileFilter {
    /**
     * Tests whether the file passes this filter.
     *
     * @param file the file
     * @return <code>true</code> if the file is accepted
     */
    public boolean accepts(JFile file);
}
