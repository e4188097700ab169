package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.task.Task;

/**
 * One run of a user authentication method over a transport session. The request is set up, run,
 * and its outcome read from getError: null means the user is authenticated.
 */
public interface AuthenticationRequest extends Task, Cloneable {

    /**
     * Returns a request of the same kind and setup, with no result, ready for another session.
     */
    Object clone();

    void setUser(User user);

    void setServiceName(String name);

    void setTransportSession(TransportClient session);

    /**
     * The failure of the last run, or null if it succeeded.
     */
    Throwable getError();

}
