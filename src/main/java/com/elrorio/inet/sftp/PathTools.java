/*
 * String helpers for '/'-separated paths: resolve keeps absolute paths and appends relative ones
 * to a base, and getName takes the last segment.
 */
package com.elrorio.inet.sftp;

public class PathTools
{
    public static final String FILE_SEPARATOR = "/";
    private static final String PARRENT_PATH = "..";
    private static final String CURRENT_PATH = ".";

    public static String resolve(String base, String path)
    {
        return isAbsolute(path) ? path : addPath(base, path);
    }

    public static String getName(String path)
    {
        int index = path.lastIndexOf(FILE_SEPARATOR);
        // A trailing separator returns the whole path, so "a/b/" stays "a/b/", while "/x" gives
        // "x".
        if (index >= 0 && path.length() > (index + 1))
        {
            return path.substring(index + 1);
        }
        return path;
    }

    private static boolean isAbsolute(String path)
    {
        boolean isUnixDir = path.startsWith(FILE_SEPARATOR);
        boolean isWinDir = path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
        boolean isUNC = path.startsWith("\\\\");
        boolean isStrange = path.indexOf(":/") >= 0;

        boolean isParent = path.startsWith(PARRENT_PATH);
        boolean isCurrent = path.startsWith(CURRENT_PATH);

        // A start of '.' or '..' overrides every other check, so "./a:/b" is relative despite
        // containing ":/"; "C:x" and a path opening with two backslashes count as absolute.
        return (isUnixDir || isWinDir || isUNC || isStrange) && !isParent && !isCurrent;
    }

    private static String removePrefix(String path, String prefix)
    {
        path = path.substring(prefix.length());
        if (path.startsWith(FILE_SEPARATOR))
        {
            path = path.substring(FILE_SEPARATOR.length());
        }
        return path;
    }

    private static String addPath(String base, String relative)
    {
        // One separator is added only when missing: "/home" + "a" and "/home/" + "a" both give
        // "/home/a", and an empty base gives "/a".
        if (!base.endsWith(FILE_SEPARATOR))
        {
            base += FILE_SEPARATOR;
        }
        return base + relative;
    }

}
