package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Common IO tools.
 */
public final class IOTools {

    /**
     * Closes the given stream. Never throws an exception; errors
     * are logged.
     */
    public static void close(InputStream stream) {
        // Null is ignored, and any Throwable, including an Error, is logged at WARNING instead of
        // thrown. This lets the close methods below sit in finally blocks without replacing an
        // exception that is already propagating.
        if(stream == null)
            return;
        try {
            stream.close();
        } 
        catch(Throwable e) {
            logError("Error closing stream.", e);
        }
    }
    
    /**
     * Closes the given stream. Never throws an exception; errors
     * are logged.
     */
    public static void close(OutputStream stream) {
        if(stream == null)
            return;
        try {
            stream.close();
        } 
        catch(Throwable e) {
            logError("Error closing stream.", e);
        }
    }

    /**
     * Closes the given reader. Never throws an exception; errors
     * are logged.
     */
    public static void close(Reader reader) {
        if(reader == null)
            return;
        try {
            reader.close();
        } 
        catch(Throwable e) {
            logError("Error closing reader.", e);
        }
    }
    
    /**
     * Closes the given writer. Never throws an exception; errors
     * are logged.
     */
    public static void close(Writer writer) {
        if(writer == null)
            return;
        try {
            writer.close();
        } 
        catch(Throwable e) {
            logError("Error closing writer.", e);
        }
    }
    
    /**
     * Closes the given socket. Never throws an exception; errors
     * are logged.
     */
    public static void close(Socket socket) {
        if(socket == null)
            return;
        try {
            socket.close();
        } 
        catch(Throwable e) {
            logError("Error closing socket.", e);
        }
    }
    
    /**
     * Closes the given server socket. Never throws an exception; errors
     * are logged.
     */
    public static void close(ServerSocket socket) {
        if(socket == null)
            return;
        try {
            socket.close();
        } 
        catch(Throwable e) {
            logError("Error closing socket.", e);
        }
    }
    
    /**
     * Closes the given file. Never throws an exception; errors
     * are logged.
     */
    public static void close(RandomAccessFile file) {
        if(file == null) {
            return;
        }
        
        try {
            file.close();
        } catch(Throwable e) {
            logError("Error closing file.", e);
        }
    }

    /**
     * Closes the given channel. Never throws an exception; errors
     * are logged.
     */
    public static void close(Channel channel) {
        if(channel == null) {
            return;
        }

        try {
            channel.close();
        } catch(Throwable e) {
            logError("Error closing channel.", e);
        }        
    }

    /**
     * Disposes the given disposable object. Never throws an exception; errors
     * are logged.
     */
    public static void dispose(Disposable disposable) {
        if(disposable == null)
          return;
        try {
          disposable.dispose();
        } catch(Throwable e) {
          logError("Error disposing.", e);
        }
    }

    /**
     * Reads a byte from the given stream. 
     * 
     * @param in Stream
     * @return Unsigned byte value
     * @exception EOFException for end of stream
     * @exception IOException for error reading from a source
     */
    public static int read(InputStream in) throws IOException {
        int read = in.read();
        // Turn end of stream into an exception so the result is always a byte value from 0 to 255.
        if(read == -1)
            throw new EOFException();
        return read & 0xff;
    }
    
    /**
     * Fully reads buffer from the given input stream.
     * 
     * @param data Data to read
     * @param in Stream to be read from
     * @return The passed in <code>data</code> array
     * @exception EOFException for end of stream
     * @exception IOException for IO exception of a source
     */
    public static byte[] read(byte[] data, InputStream in) throws IOException {
        return read(data, 0, data.length, in);
    }

    /**
     * Fully reads buffer from the given input stream. This method is 
     * analogous to the method with signature
     * {@link #read(byte[], InputStream) read(byte[], InputStream)}; 
     * however, it reads the buffer from some specific position until
     * the threshold is reached. 
     */
    public static byte[] read(byte[] data, int off, int len, InputStream in) 
    throws IOException {
        Assert.isValidArray(data, off, len);
        // InputStream.read may return fewer bytes than asked for, so keep reading until len bytes
        // have arrived. If the stream ends early, EOFException is thrown and data is left partly
        // filled; a len of 0 returns at once.
        while(len > 0) {
            int read = in.read(data, off, len);
            if( read == -1 )
                throw new EOFException();
            off += read;
            len -= read; 
        }
        return data;        
    }

    /**
     * Reads <code>length</code> bytes of data into the specified byte buffer. 
     * 
     * The actual number of bytes read may be less, in which case, the appropriate
     * {@link EOFException} or {@link IOException} is thrown.
     * 
     * @param buf Buffer
     * @param length Length of the data to read
     * @param in {@link InputStream} to read from
     * @throws EOFException If the end of the data stream is reached.
     * @throws IOException If an I/O error occurs.
     */
    public static void read(Buffer buf,int length,InputStream in) throws IOException {
        // Make room first. The bytes land right after the current content, at getLength().
        if( buf.available() < length )
            buf.allocate(length);
        
        read(buf.getBuffer(), buf.getLength(), length, in);
        
        // The length is advanced only after every byte has arrived, so after an EOFException the
        // logical length is unchanged even if some bytes were written past it.
        buf.setLength(buf.getLength() + length );
    }
    

    /**
     * Reads sequence of bytes (from the current position), delimited by the specified term.
     * 
     * @param in Data source
     * @param eol How data block is delimited
     * @param leaveEol Whether data should include the termination sequence
     * @return Data read from source if condition is met or <code>null</code>
     * @exception IOException for error reading from a source
     */
    public static byte[] readSequence(InputStream in, byte[] eol, boolean leaveEol) throws IOException {
        Buffer buf = new Buffer(64);
        int ret = readSequence(in, buf, eol, leaveEol, Integer.MAX_VALUE);
        // null only when the stream was already at its end; an empty line with the delimiter
        // stripped gives an empty array.
        return (ret != -1) ? buf.toByteArray() : null;
    }

    /**
     * Buffers sequence of bytes (from the current position), delimited by the specified term.
     * 
     * @param in Data source
     * @param buf Buffer to use
     * @param eol How data block is delimited
     * @param leaveEol Whether data should include the termination sequence
     * @return Count of bytes read or -1 if no data read
     * @exception IOException for error reading from a source
     */
    public static int readSequence(InputStream in, Buffer buf, byte[] eol, boolean leaveEol)
    throws IOException {
        return readSequence(in, buf, eol, leaveEol, Integer.MAX_VALUE);
    }
    
    /**
     * Buffers sequence of bytes (from the current position), delimited by the specified term or up to
     * the given size limit.
     * 
     * @param in Data source
     * @param buf Buffer to use
     * @param eol How data block is delimited
     * @param leaveEol Whether data should include the termination sequence
     * @return Count of bytes read or -1 if no data read
     * @exception IOException for error reading from a source
     */
    public static int readSequence(InputStream in, Buffer buf, byte[] eol, boolean leaveEol, int maxSize)
    throws IOException {
        
        Assert.greater(eol.length, 0, "bad eol");
        Assert.greater(maxSize, 0, "bad size");
        
        boolean somethingRead = false;
        int total = 0;
        
        int read;
        // Reads one byte at a time so nothing past the delimiter is taken from the stream; the
        // next call starts right after it.
        while((read = in.read()) != -1) {
            somethingRead = true;
            
            ++total;
            buf.append((byte) read);
            
            // The delimiter is found when this call's bytes end with it, so a delimiter that starts
            // inside a failed partial match ("\r\r\n" for CR LF) is found too.
            boolean eolFound = total >= eol.length && buf.endsWith(eol);
            
            if( read == -1 || eolFound || total >= maxSize )
                break;
        }
        
        // Strip only when buf really ends with eol, so a sequence cut off by end of stream or by
        // maxSize keeps its last bytes. buf is appended to, never cleared, and endsWith looks at
        // the whole buffer, not only this call's bytes.
        if( !leaveEol && somethingRead && buf.endsWith(eol) ) {    
            buf.delete(buf.getLength() - eol.length);
                
            total -= eol.length;
        }
            
        // -1 only when the stream was already at its end; an empty line read with leaveEol false
        // returns 0.
        return (somethingRead)? total : -1;
    }
    
    /**
     * Reads sequence of characters (from the current position), delimited by the specified term.
     * 
     * @param reader Data source
     * @param buf Buffer to use
     * @param eol How data block is delimited
     * @param leaveEol Whether data should include the termination sequence
     * @return Count of characters read or -1 if no data read
     * @exception IOException for error reading from a source
     */
    public static int readSequence(Reader reader, StringBuffer buf, String eol, boolean leaveEol) 
    throws IOException {
        return readSequence(reader, buf, eol, leaveEol, Integer.MAX_VALUE);
    }

    /**
     * Reads sequence of characters (from the current position), delimited by the specified term or up to
     * the given size limit.
     * 
     * @param reader Data source
     * @param buf Buffer to use
     * @param eol How data block is delimited
     * @param leaveEol Whether data should include the termination sequence
     * @return Count of characters read or -1 if no data read
     * @exception IOException for error reading from a source
     */
    public static int readSequence(Reader reader, StringBuffer buf, String eol, boolean leaveEol, int maxSize)
    throws IOException {
        
        Assert.greater(eol.length(), 0, "bad eol");
        Assert.greater(maxSize, 0, "bad size");
        
        boolean somethingRead = false;
        int total = 0;
        
        int read;
        while((read = reader.read()) != -1) {
            somethingRead = true;
            
            ++total;
            buf.append( (char) read);
            
            // Same test as the byte version: this call's chars end with the delimiter.
            boolean eolFound = total >= eol.length() && buf.indexOf(eol, buf.length() - eol.length()) != -1;
            
            if( read == -1 || eolFound || total >= maxSize )
                break;
        }
        
        // The end test runs on the text of the whole buffer, including content that was there
        // before this call.
        if( !leaveEol && somethingRead && buf.toString().lastIndexOf(eol) == buf.length() - eol.length() ) {    
            buf.delete(buf.length() - eol.length(), buf.length());
                
            total -= eol.length();
        }
            
        return (somethingRead)? total : -1;
    }

    /**
     * Reads binary file from the given input stream into a byte array. 
     * This method will close the passed in stream.
     */
    public static byte[] readFile(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The stream is closed whether or not copying fails, and an error from closing is only
            // logged.
            copy(in, out);
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    /**
     * Reads binary file into a byte array.
     * 
     * @see #readFile(InputStream)
     */
    public static byte[] readFile(File file) throws IOException {
        return readFile(new FileInputStream(file));
    }
    
    /**
     * Reads text file from the given reader into a string. This method will close
     * the passed in reader.
     */
    public static String readFile(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        try {
            copy(reader, writer);
            return writer.toString();
        } finally {
            close(reader);
        }
    }
    
    /**
     * Reads text file into a string.
     * 
     * @see #readFile(Reader)
     */
    public static String readFile(File file, String charset) throws IOException {
        return readFile(new InputStreamReader(new FileInputStream(file), 
                                              charset));
    }
    
    /**
     * Writes binary file to the given stream from a byte array. This 
     * method will close the passed in stream.
     */
    public static void writeFile(byte[] data, OutputStream out) 
    throws IOException {
        try {
            out.write(data);
            out.flush();
        } finally {
            close(out);
        }
    }

    /**
     * Writes a byte array into a binary file.
     * 
     * @see #writeFile(byte[], OutputStream)
     */
    public static void writeFile(byte[] data, File file) throws IOException {
        writeFile(data, new FileOutputStream(file));
    }
    
    /**
     * Writes text file to the given writer from a string. This method will close
     * the passed in writer.
     */
    public static void writeFile(String data, Writer writer) throws IOException {
        try {
            writer.write(data);
            // Flushed here so that an error writing the buffered text reaches the caller;
            // close(Writer) only logs one.
            writer.flush();
        } finally {
            close(writer);
        }
    }
    
    /**
     * Writes a string into a text file.
     * 
     * @see #writeFile(String, Writer)
     */
    public static void writeFile(String data, File file, String charset) throws IOException {
        writeFile(data, new OutputStreamWriter(new FileOutputStream(file), 
                                               charset));
    }

    /**
     * Write properties to file.
     *
     * @param props   The Properties to write.
     * @param comment The comment to place into the file.
     * @param file    The File to write the properties to.
     * @throws IOException If the output stream cannot be written to.
     */
    public static void writePropertiesFile(Properties props, String comment, File file) throws IOException {
        OutputStream output = new FileOutputStream(file);
        try {
            // Properties.store writes ISO 8859-1 with escapes, followed by the comment and a
            // timestamp line.
            props.store(output, comment);
        } finally {
            close(output);
        }
    }

    /**
     * Read <code>Properties</code> from file.
     *
     * @param file The File to read the properties from.
     * @return The Properties read from the file.
     * @throws IOException If the file cannot be read.
     */
    public static Properties readPropertiesFile(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        Properties result = new Properties();
        try {
            // load reads ISO 8859-1 with escapes, which matches what writePropertiesFile produces.
            result.load(input);
            return result;
        } finally {
            close(input);
        }
    }

    /**
     * Read <code>Properties</code> from a file.
     *
     * @param filePath The fully qualified path of the file to read from. 
     * @return The Properties read from the file.
     * @throws IOException If the file cannot be read.
     */
    public static Properties readPropertiesFile(String filePath) throws IOException {
        return readPropertiesFile(new File(filePath));
    }

    /**
     * Read <code>Properties</code> in from a resource.
     *
     * @param clazz The Class to reference for the class loader.
     * @param name  The resource to load as the resource name.
     * @return The read Properties.
     * @throws IOException If there is a problem reading the properties. 
     */
    public static Properties readPropertiesResource(Class clazz, String name) throws IOException {
        // The name is resolved against clazz's package unless it starts with '/'. A missing
        // resource gives a null stream, which load rejects with NullPointerException rather than
        // IOException.
        InputStream input = clazz.getResourceAsStream(name);
        Properties result = new Properties(); 
        try {
            result.load(input);
            return result;
        } finally {
            close(input);
        }
    }

    /**
     * Copies all the data from an input stream to an output stream.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 32-byte chunks until end of input. Neither stream is flushed or closed, and
        // the count is returned as a long.
        byte[] buf = new byte[32];
        int read;
        long total = 0;
        while((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
            total += read;
        }
        return total;
    }
    
    /**
     * Copies all the data from a reader to a writer.
     */
    public static long copy(Reader in, Writer out) throws IOException {
        char[] buf = new char[32];
        int read;
        long total = 0;
        while((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Copies all the data from a buffered reader to a writer.
     */
    public static void copy(BufferedReader in, BufferedWriter out) throws IOException {
        String line;
        // readLine drops the original line ends and each line is written with the platform
        // separator, so a last line without one gains one. out is flushed but not closed.
        while((line = in.readLine()) != null) {
            out.write(line);
            out.newLine();
        }
        out.flush();
    }
    
    /**
     * Returns the given throwable as an IO exception. If the 
     * throwable is already an IO exception, the method simply
     * returns it.
     */
    public static IOException ioException(Throwable error) {
        if(error instanceof IOException)
            return (IOException) error;
        // Keep the message and attach the original as the cause; initCause is allowed because this
        // constructor sets no cause.
        IOException e = new IOException(error.getMessage());
        e.initCause(error);
        return e;
    }
    
    private static void logError(String message, Throwable error) {
        java.util.logging.Logger.getLogger("com.elrorio.util").log(Level.WARNING, message, error);
    }
    
    /**
     * Only static methods; no instances are created.
     */
    private IOTools() {
    }
}
