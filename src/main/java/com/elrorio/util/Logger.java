/*
 * Prints timestamped, level-tagged lines to a PrintStream when the message level reaches the
 * logger's threshold. Output goes through a Handler: System.out always shares one Handler, which
 * close never shuts, while any other stream gets its own Handler whose count starts at 1 and
 * closes the stream on reaching 0. Once closed, log and print drop messages. Logger methods lock
 * the Logger, and Handler methods lock the Handler, so output from different loggers writing to
 * System.out is serialized.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generic logging object.
 */
public class Logger {

    private final Handler handler;
    private Level level;
    private boolean showLevel = true;
    private boolean showTimestamp = true;

    /**
     * Constructor.
     */
    public Logger(Level level, PrintStream printer) {
        Assert.notNull(level);
        Assert.notNull(printer);
        this.level = level;
        handler = Handler.getInstanceFor(printer);
    }

    /**
     * Constructor.
     */
    public Logger(PrintStream printer) {
        // OFF is the highest value, so a logger made this way prints nothing until setLevel lowers
        // it.
        this(Level.OFF, printer);
    }

    /**
     * Closes the logger. Should not be called to close the logger for the default
     * system output stream.
     */
    public synchronized void close() {
        handler.close();
    }

    /**
     * Indicates whether <code>close()</code> has been called on this instance.
     */
    public synchronized boolean isClosed() {
        return handler.isClosed();
    }

    /**
     * Gets the logger's level.
     */
    public synchronized Level getLevel() {
        return level;
    }

    /**
     * Sets the logger's level.
     */
    public synchronized void setLevel(Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    /**
     * Logs the given message with the given level.
     */
    public synchronized void log(Level level, String message) {
        Assert.notNull(level);
        if(isClosed()) {
            return;
        }
        // Level does not override equals, so this is an identity test against the OFF constant.
        if(level.equals(Level.OFF)) {
            return;
        }
        // Drops messages below the threshold: at INFO (2), FINE (1) compares greater and returns,
        // while INFO and ERROR print.
        if(this.level.compareTo(level) > 0) {
            return;
        }

        String msg = "";

        // The line is built as timestamp, space, level name, space, then the message; either
        // prefix can be switched off.
        if(showTimestamp) {
            Date date = new Date(System.currentTimeMillis());
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            msg = msg + format.format(date);
            msg += " ";
        }
        if(showLevel) {
            msg += level + " ";
        }
        msg += message;
        handler.print(msg);
    }

    /**
     * Logs the given message with the <code>FINE</code> level.
     */
    public synchronized void fine(String message) {
        log(Level.FINE, message);
    }

    /**
     * Logs the given message with the <code>INFO</code> level.
     */
    public synchronized void info(String message) {
        log(Level.INFO, message);
    }

    /**
     * Logs the given message with the <code>ERROR</code> level.
     */
    public synchronized void error(String message) {
        log(Level.ERROR, message);
    }

    /**
     * Logs exception information...
     */
    public synchronized void error(String message, Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        // A null message falls back to the throwable's message, or "" if that is null too, and the
        // full stack trace follows after a space.
        String logMessage = (message != null) ? message
                : (error.getMessage() != null) ? error.getMessage() : "";
        error(logMessage + " " + writer.toString());
    }

    /**
     * Logs exception information...
     */
    public synchronized void error(Throwable e) {
        error(e.getMessage(), e);
    }
    
    /**
     * Returns print stream associated with this logger.
     */
    public PrintStream getStream() {
        return handler.getStream();
    }
    
    public synchronized String toString() {
        return "Logger is at " + level + " level";
    }

    /**
     * Ordered and hashed by value alone; instances can only be made inside this package, so the
     * four constants are the usual set.
     */
    public static final class Level implements Comparable {

        public static final Level FINE = new Level("FINE", 1);
        public static final Level INFO = new Level("INFO", 2);
        public static final Level ERROR = new Level("ERROR", 3);
        public static final Level OFF = new Level("OFF", 4);

        private String name;
        private int value;

        protected Level(String name, int value) {
            Assert.notNull(name);
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int intValue() {
            return value;
        }

        public int hashCode() {
            return value;
        }

        public String toString() {
            return name;
        }

        public int compareTo(Object o) {
            Level that = (Level) o;
            if(this.value > that.value) {
                return 1;
            }
            if(this.value < that.value) {
                return -1;
            }
            return 0;
        }
    }


    private static class Handler {

        private static final Handler SYSTEM_OUT = new Handler(System.out);

        /**
         * Hands every System.out logger the same shared instance, so closing one of them cannot
         * close standard output.
         */
        public static synchronized Handler getInstanceFor(PrintStream printer) {
            Assert.notNull(printer);
            if(printer == System.out) {
                return SYSTEM_OUT;
            }
            return new Handler(printer);
        }

        private final PrintStream stream;
        private int refCount;

        private Handler(PrintStream printer) {
            stream = printer;
            refCount = 1;
        }

        private synchronized void addRef() {
            ++refCount;
        }

        private synchronized void releaseRef() {
            --refCount;
        }

        public synchronized void print(String message) {
            if(isClosed()) {
                return;
            }
            stream.println(message);
        }

        public synchronized void close() {
            if(this == SYSTEM_OUT) {
                return;
            }
            // The stream is closed only when the count reaches exactly 0.
            releaseRef();
            if(refCount == 0) {
                stream.close();
            }
        }

        public synchronized boolean isClosed() {
            return refCount == 0;
        }
        
        public PrintStream getStream() {
            return stream;
        }
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowLevel(boolean b) {
        showLevel = b;
    }

    public void setShowTimestamp(boolean b) {
        showTimestamp = b;
    }
}
