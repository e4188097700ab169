/*
 * Holds the settings for an SSH transport, with defaults set in the constructor and changed
 * through setters. The logger level, logger stream, algorithm factory and host key verifier
 * setters reject null through Assert.notNull, while the string setters accept any value. The two
 * create methods build new objects from whatever values are set at the time of the call, so
 * settings must be changed before those methods are called.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransportConfiguration {

    private Logger.Level loggerLevel;
    private PrintStream loggerStream;
    private boolean checkMac;
    private boolean checkServerKeySignature;
    private String banner;
    private String protocolVersion;
    private String softVersion;
    private String comments;
    /**
     * Raw map wrapped in a synchronized map; callers only ever see a copy through getKeys.
     */
    private final Map keys;
    private AlgorithmFactory algFactory;
    private HostKeyVerifier hostKeyVerifier;

    public TransportConfiguration() {
        loggerLevel = Logger.Level.OFF;
        loggerStream = System.out;
        checkMac = true;
        checkServerKeySignature = true;
        banner = "";
        // With the defaults here, createProtocolVersion receives an empty banner, protocol "2.0",
        // software "1.0" and empty comments.
        protocolVersion = "2.0";
        softVersion = "1.0";
        comments = "";
        keys = Collections.synchronizedMap(new HashMap());
        algFactory = new AlgorithmFactory();
        hostKeyVerifier = new NullHostKeyVerifier();
    }

    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(final Logger.Level loggerLevel) {
        Assert.notNull(loggerLevel);
        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(final PrintStream loggerStream) {
        Assert.notNull(loggerStream);
        this.loggerStream = loggerStream;
    }

    /**
     * Builds a new logger from the current level and stream on each call; a later setLoggerLevel
     * or setLoggerStream does not change loggers already built.
     */
    public SshLogger createLogger() {
        return new SshLogger(loggerLevel, loggerStream);
    }

    public boolean checkMac() {
        return checkMac;
    }

    /**
     * Overloaded with the no-argument reader: passing a boolean sets the flag, which defaults to
     * true.
     */
    public void checkMac(final boolean checkMac) {
        this.checkMac = checkMac;
    }

    public boolean checkServerKeySignature() {
        return checkServerKeySignature;
    }

    /**
     * Setter half of the overloaded pair; the flag defaults to true.
     */
    public void checkServerKeySignature(final boolean checkServerKeySignature) {
        this.checkServerKeySignature = checkServerKeySignature;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(final String banner) {
        this.banner = banner;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(final String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(final String softVersion) {
        this.softVersion = softVersion;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(final String comments) {
        this.comments = comments;
    }

    /**
     * Passes the four string fields as they are now; since their setters do no null check, a null
     * set earlier reaches ProtocolVersion unchanged.
     */
    public ProtocolVersion createProtocolVersion() {
        return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
    }

    public Map getKeys() {
        // Returns a fresh HashMap copy, so changes the caller makes to it never reach the stored
        // map.
        return new HashMap(keys);
    }

    public AlgorithmFactory getAlgorithmFactory() {
        return algFactory;
    }

    public void setAlgorithmFactory(final AlgorithmFactory algFactory) {
        Assert.notNull(algFactory);
        this.algFactory = algFactory;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(final HostKeyVerifier hostKeyVerifier) {
        Assert.notNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }
}
