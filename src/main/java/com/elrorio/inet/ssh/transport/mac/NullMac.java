/*
 * Provides a javax.crypto.Mac whose update calls do nothing and whose result is always zero bytes
 * long, so a packet protected by it carries no MAC octets.
 */
package com.elrorio.inet.ssh.transport.mac;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

/**
 * A MAC of length 0, for the SSH MAC "none".
 */
public class NullMac extends Mac {

    /**
     * Creates the MAC, ready for use.
     */
    public NullMac() {
        // The provider is null and "Null" is only a label; all work goes to the no-op Spi below.
        super(new NullMacSpi(), null, "Null");
        // Mac rejects update and doFinal until init has run, so init is done here with a null key,
        // which the Spi accepts.
        try {
            init(null);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers never have to handle a checked
            // exception from this constructor.
            throw new IllegalStateException(e.toString());
        }
    }

    private static class NullMacSpi extends MacSpi {

        protected int engineGetMacLength() {
            return 0;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) {
        }

        protected void engineUpdate(byte input) {
        }

        protected void engineUpdate(byte[] input, int offset, int len) {
        }

        /**
         * A new empty array on each call, which agrees with the length of 0 reported above.
         */
        protected byte[] engineDoFinal() {
            return new byte[0];
        }

        protected void engineReset() {
        }
    }

}
