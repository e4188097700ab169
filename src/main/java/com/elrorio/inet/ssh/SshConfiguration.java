/*
 * Collects the logger, transport, connection and authentication settings and uses them to build an
 * authenticated connection client. Logger settings are pushed into the current transport and
 * connection configurations when set. createConnectionClient opens a transport, requests the
 * user-authentication service, runs a copy of the authentication request for the given user, and
 * only then wraps the transport in a ConnectionClient. A failure at any step closes the transport
 * before the exception is raised.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.UserDataBasedRequest;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionConfiguration;
import com.elrorio.inet.ssh.transport.ServiceRequest;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class SshConfiguration {

    /**
     * Volatile so a value set on one thread is seen by another thread that later reads these
     * settings.
     */
    private volatile Logger.Level loggerLevel;
    private volatile PrintStream loggerStream;
    private volatile TransportConfiguration transportConfig;
    private volatile ConnectionConfiguration connectConfig;
    /**
     * Used as a template: createConnectionClient sets the user, service and transport only on a
     * clone of it.
     */
    private AuthenticationRequest authenticationRequest;


    public SshConfiguration() {
        loggerLevel = Logger.Level.OFF;
        loggerStream = System.out;
        transportConfig = new TransportConfiguration();
        connectConfig = new ConnectionConfiguration();
        authenticationRequest = new UserDataBasedRequest();
    }


    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(Logger.Level loggerLevel) {
        this.loggerLevel = loggerLevel;
        // Pushed only into the configurations held now. A configuration supplied later through a
        // setter keeps its own logger settings.
        transportConfig.setLoggerLevel(loggerLevel);
        connectConfig.setLoggerLevel(loggerLevel);
    }


    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        this.loggerStream = loggerStream;
        transportConfig.setLoggerStream(loggerStream);
        connectConfig.setLoggerStream(loggerStream);
    }

    public Logger createLogger() {
        return new Logger(loggerLevel, loggerStream);
    }


    public TransportConfiguration getTransportConfiguration() {
        return transportConfig;
    }

    public void setTransportConfiguration(TransportConfiguration transportConfig) {
        Assert.notNull(transportConfig);
        this.transportConfig = transportConfig;
    }


    public ConnectionConfiguration getConnectionConfiguration() {
        return connectConfig;
    }

    public void setConnectionConfiguration(ConnectionConfiguration connectConfig) {
        this.connectConfig = connectConfig;
    }


    public AuthenticationRequest getAuthenticationRequest() {
        return authenticationRequest;
    }

    public void setAuthenticationRequest(AuthenticationRequest authenticationRequest) {
        Assert.notNull(authenticationRequest);
        this.authenticationRequest = authenticationRequest;
    }


    public com.elrorio.inet.ssh.connection.ConnectionClient createConnectionClient(
            ConnectionParameters parameters, User user) throws IOException {

        TransportClient transport = new TransportClient(parameters, transportConfig);

        // let's authenticate user
        ServiceRequest serviceRequest = new ServiceRequest();
        // The transport must first accept the ssh-userauth service. On error it is closed and the
        // error is rethrown as an IOException before any authentication is attempted.
        serviceRequest.setServiceName("ssh-userauth");
        serviceRequest.setSession(transport);
        serviceRequest.run();
        if (serviceRequest.getError() != null) {
            transport.close();
            throw IOTools.ioException(serviceRequest.getError());
        }
        // Cloning keeps this call's user, service name and transport off the configured request.
        AuthenticationRequest request = (AuthenticationRequest) authenticationRequest.clone();
        request.setUser(user);
        request.setServiceName("ssh-connection");
        request.setTransportSession(transport);
        request.run();
        Throwable requestError = request.getError();
        // A failed login closes the transport, which nothing else holds.
        if (requestError != null) {
            transport.close();
        }
        // An AuthenticationException is rethrown unchanged, so callers can tell a rejected login
        // apart. Any other error becomes an IOException carrying only its message.
        if (requestError instanceof AuthenticationException) {
            throw (AuthenticationException) requestError;
        } else if (requestError != null) {
            throw new IOException(requestError.getMessage());
        }
        // Reached only when both the service request and the authentication finished without
        // error; the client is built on the still-open transport.
        return new com.elrorio.inet.ssh.connection.ConnectionClient(transport, connectConfig);
    }

}
