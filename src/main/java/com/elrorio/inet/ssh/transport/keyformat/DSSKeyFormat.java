/*
 * Maps DSA keys and signatures between Java's security API and the SSH "ssh-dss" wire forms. A
 * public key travels as the string "ssh-dss" followed by the mpints p, q, g and y. A signature
 * travels as "ssh-dss" and a 40-byte string holding r and s in 20 bytes each. Java's SHA1withDSA
 * instead produces and expects a DER SEQUENCE of two INTEGERs, so sign converts DER into the fixed
 * layout and getSignatureFrom converts it back, and a received blob must pass through
 * getSignatureFrom before verifySignature.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DSSKeyFormat extends KeyFormat {

    public static final String ALGORITHM = "ssh-dss";
    public static final String JAVA_ALGORITHM = "DSA";

    private static final String SIGN_ALGORITHM = "SHA1withDSA";
    /**
     * r and s are 160-bit values, matching a 160-bit q, so each gets a fixed 20-byte slot.
     */
    private static final int R_LENGTH = 20;
    private static final int S_LENGTH = 20;

    public DSSKeyFormat() {
        super(ALGORITHM);
    }

    public PublicKey getKeyFrom(byte[] data) throws KeyFormatException {
        Assert.notNull(data);

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            String algorithm = new String(SshString.readValue(in), "US-ASCII");
            Assert.isTrue(algorithm.equals(ALGORITHM), "bad key data");
            BigInteger p = SshMpint.readBigIntegerFrom(in);
            BigInteger q = SshMpint.readBigIntegerFrom(in);
            BigInteger g = SshMpint.readBigIntegerFrom(in);
            BigInteger y = SshMpint.readBigIntegerFrom(in);

            // DSAPublicKeySpec takes its arguments as y, p, q, g, unlike the wire order p, q, g,
            // y.
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            return KeyFactory.getInstance(JAVA_ALGORITHM).generatePublic(keySpec);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    public byte[] format(PublicKey key) throws KeyFormatException {
        Assert.isTrue(key instanceof DSAPublicKey, "bad key");

        DSAPublicKey pk = (DSAPublicKey) key;
        DSAParams spec = pk.getParams();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SshString.writeValue(ALGORITHM.getBytes("US-ASCII"), out);
            SshMpint.writeBigIntegerTo(spec.getP(), out);
            SshMpint.writeBigIntegerTo(spec.getQ(), out);
            SshMpint.writeBigIntegerTo(spec.getG(), out);
            SshMpint.writeBigIntegerTo(pk.getY(), out);

            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    public byte[] getSignatureFrom(byte[] data) throws KeyFormatException {
        Assert.notNull(data);

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            String algorithm = new String(SshString.readValue(in), "US-ASCII");
            Assert.isTrue(algorithm.equals(ALGORITHM), "bad key data");

            byte[] signatureData = SshString.readValue(in);

            // Splits the 40 bytes into r at 0..19 and s at 20..39, and reshapes each into a
            // minimal DER INTEGER body.
            byte[] rData = createSignValue(signatureData, 0, R_LENGTH);
            byte[] sData = createSignValue(signatureData, R_LENGTH, S_LENGTH);

            // DER SEQUENCE of two INTEGERs (r, s)
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 48 is the SEQUENCE tag and 2 the INTEGER tag. The sequence length adds 4 for the two
            // tag-and-length pairs. Each body is at most 21 bytes, so every length fits the
            // one-byte form.
            out.write(48);
            out.write(rData.length + sData.length + 4);
            out.write(2);
            out.write(rData.length);
            out.write(rData);
            out.write(2);
            out.write(sData.length);
            out.write(sData);
            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws KeyFormatException {
        Assert.notNull(data);
        Assert.notNull(key);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            signature.update(data);
            byte[] sign = signature.sign();

            // extract r and s from the DER encoded signature as fixed-length values
            int rLength = sign[3];
            // The offsets follow the DER layout: 0 tag, 1 length, 2 INTEGER tag, 3 r length, and r
            // from 4. The s tag sits at rLength+4, its length at rLength+5 and its bytes from
            // rLength+6. For example, a 21-byte r with a leading sign byte is cut to 20, and a
            // 19-byte r gets one zero in front.
            byte[] rData = createSignDataValue(sign, 4, rLength, R_LENGTH);
            int sLength = sign[rLength + 5];
            byte[] sData = createSignDataValue(sign, rLength + 6, sLength, S_LENGTH);

            // Joins the two 20-byte slots as r then s, the order in which getSignatureFrom splits
            // them.
            byte[] signatureData = new byte[rData.length + sData.length];
            System.arraycopy(rData, 0, signatureData, 0, rData.length);
            System.arraycopy(sData, 0, signatureData, rData.length, sData.length);

            SshString.writeValue(ALGORITHM.getBytes("US-ASCII"), out);
            SshString.writeValue(signatureData, out);

            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    public void verifySignature(byte[] sign, byte[] data, PublicKey key) throws KeyFormatException {
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(key);
            signature.update(data);
            // A false result throws inside the try, so the catch wraps it again in a second
            // KeyFormatException.
            if (!signature.verify(sign))
                throw new KeyFormatException("bad signature");
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    /**
     * Makes a 1024-bit key (q of 160 bits), the size that SHA1withDSA and the 20-byte r and s
     * fields take.
     */
    public KeyPair generateKeyPair() throws KeyFormatException {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(JAVA_ALGORITHM);
            kpg.initialize(1024);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    // strips leading zeros and prepends a zero byte when the value would read as negative
    private byte[] createSignValue(byte[] data, int off, int len) {
        // Skips zero bytes so the INTEGER is minimal. Example: 00 9A … over 20 bytes leaves 19
        // bytes starting with 9A. That byte is negative as a Java byte, so a zero goes back in
        // front, giving 20 bytes that DER reads as positive.
        while (len > 0 && data[off] == 0) {
            off++;
            len--;
        }

        int size = (data[off] > 0) ? len : len + 1;
        int resultOff = (data[off] > 0) ? 0 : 1;
        byte[] result = new byte[size];
        System.arraycopy(data, off, result, resultOff, len);
        return result;
    }

    // left-pads or truncates the leading bytes to exactly resultLen bytes
    private byte[] createSignDataValue(byte[] sign, int off, int len, int resultLen) {
        // Drops leading bytes until at most resultLen remain, which removes the DER sign byte of a
        // 21-byte value. Shorter values land right-aligned, with zeros before them.
        while (len > resultLen) {
            off++;
            len--;
        }

        byte[] result = new byte[resultLen];
        int resultOff = resultLen - len;
        System.arraycopy(sign, off, result, resultOff, len);
        return result;
    }
}
