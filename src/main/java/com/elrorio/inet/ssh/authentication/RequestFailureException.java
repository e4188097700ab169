/*
 * Authentication failure built from a userauth failure message. It keeps the methods the server
 * lists as able to continue, along with the partial-success flag.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.util.Assert;

public class RequestFailureException extends AuthenticationException
{
    private String[] authenticationList;
    private boolean partialSuccess;

    public RequestFailureException(SshMsgUserauthFailure response)
    {
        Assert.notNull(response);
        this.authenticationList = response.getAuthenticationList();
        this.partialSuccess = response.partialSuccess();
    }

    /**
     * Returns the same array object the failure message held, since neither class copies it.
     */
    public String[] getAuthenticationList()
    {
        return authenticationList;
    }

    public boolean partialSuccess()
    {
        return partialSuccess;
    }
}
