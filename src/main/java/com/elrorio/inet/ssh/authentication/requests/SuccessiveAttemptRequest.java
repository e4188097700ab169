/*
 * Tries each contained authentication request in list order and stops at the first one that leaves
 * no error recorded.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationRequest;

public class SuccessiveAttemptRequest extends AbstractComplexRequest {

    public SuccessiveAttemptRequest() {
        super();
    }

    public SuccessiveAttemptRequest(SuccessiveAttemptRequest that) {
        super(that);
    }

    public Object clone() {
        return new SuccessiveAttemptRequest(this);
    }

    protected void execute() throws Exception {
        int size = requests.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                // The previous failure is cleared before each later attempt, so the check below
                // judges only the attempt that follows.
                error = null;
                pause();
            }
            AuthenticationRequest request = (AuthenticationRequest) requests.get(i);
            executeRequest(request);
            if (error == null) {
                return;
            }
        }
    }

}
