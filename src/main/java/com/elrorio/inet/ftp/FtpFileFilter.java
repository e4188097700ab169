/*
 * Selects FtpFile entries whose names match a pattern with a "*" wildcard; applyTo copies the
 * matches into a new Vector in input order and leaves the input Vector unchanged.
 */
package com.elrorio.inet.ftp;

import java.util.Vector;

public class FtpFileFilter
{
    private static final String ALL = "*";
    private final String filter;

    public FtpFileFilter(String filter)
    {
        // An empty pattern becomes "*", which matches every name; a null pattern throws
        // NullPointerException here.
        this.filter = filter.length() != 0 ? filter : ALL;
    }

    public Vector applyTo(Vector files)
    {
        Vector result = new Vector();
        for (int i = 0; i < files.size(); i++)
        {
            FtpFile file = (FtpFile)files.elementAt(i);
            if (matches(file.getFilename()))
            {
                result.addElement(file);
            }
        }
        return result;
    }

    private boolean matches(String filename)
    {
        // Only the first "*" acts as a wildcard; any later "*" is part of the suffix and is
        // compared literally.
        int allPos = filter.indexOf("*");
        if (allPos != -1)
        {
            String beginFilter = filter.substring(0, allPos);
            String endFilter = filter.substring(allPos + "*".length());
            // The length check stops the prefix and suffix from overlapping: with "ab*ba", "aba"
            // passes both tests but fails 3 >= 4.
            return filename.length() >= beginFilter.length() + endFilter.length()
                && filename.startsWith(beginFilter) && filename.endsWith(endFilter);
        }
        return filename.equals(filter);
    }
}
