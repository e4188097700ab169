package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * An extension of logger class used by the SSH layers. It prefixes its messages with "[SSH]".
 */
public class SshLogger extends Logger {

    public SshLogger(Logger.Level level, PrintStream printer) {
        super(level, printer);
    }

    /**
     * Logs a message that was sent.
     */
    public void messageSent(Message message) {
        // Messages are formatted only when they would be logged.
        if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
        info("[SSH] message sent: " + message);
    }

    /**
     * Logs a message that was received.
     */
    public void messageReceived(Message message) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
        info("[SSH] message received: " + message);
    }

    @Override
    public void error(Throwable e) {
        error("[SSH] error.", e);
    }

}
