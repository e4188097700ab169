/*
 * Holds the logging settings for a connection and builds an SshLogger from them; logging is off
 * and goes to System.out unless changed.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ConnectionConfiguration
{
    /**
     * Volatile so that a value set on one thread is seen by any thread that reads it later.
     */
    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;

    public Logger.Level getLoggerLevel()
    {
        return loggerLevel;
    }

    public void setLoggerLevel( Logger.Level loggerLevel )
    {
        Assert.notNull( loggerLevel );
        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream()
    {
        return loggerStream;
    }

    public void setLoggerStream( PrintStream loggerStream )
    {
        Assert.notNull( loggerStream );
        this.loggerStream = loggerStream;
    }

    /**
     * Uses the level and stream that are current at the moment of the call.
     */
    public SshLogger createLogger()
    {
        return new SshLogger( loggerLevel, loggerStream );
    }
}
