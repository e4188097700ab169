package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Parses the directory listing of a server into <code>FtpFile</code> objects.
 */
public interface FtpFileParser
{
    /**
     * @param in listing, one entry a line
     * @return enumeration of <code>FtpFile</code> objects
     * @throws IOException if the listing cannot be read
     */
    public Enumeration parse(BufferedReader in) throws IOException;

    /**
     * @param date date text as the server lists it
     * @return the date
     * @throws ParseException if the text cannot be read
     */
    public Date getFileDate(String date) throws ParseException;

    /**
     * @param file file parsed by this parser
     * @return date and time of the file
     * @throws ParseException if the file's date cannot be read
     */
    public Date getDateTime(FtpFile file) throws ParseException;
}
