package com.elrorio.inet.ssh.authentication.requests;

/**
 * Chooses the method from the user: public key when the user has a key pair, else password.
 *
 * @see AuthenticationRequest
 */
public class UserDataBasedRequest extends AbstractComplexRequest {

    public UserDataBasedRequest() {
        super();
    }

    public UserDataBasedRequest(UserDataBasedRequest that) {
        super(that);
    }

    public Object clone() {
        return new UserDataBasedRequest(this);
    }

    protected void execute() throws Exception {
        if (user.getKeyPair() != null) {
            executeRequest(new PublicKeyRequest());
        } else {
            executeRequest(new PasswordRequest());
        }
    }

}
