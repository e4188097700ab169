package com.elrorio.inet.ssh.util;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.test.SshTestServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logins with an RSA key that SshParameters reads from a file of each format the keyreader packages
 * parse. The files are written here as the formats lay them out, encrypted where the reader can
 * decrypt them.
 */
class SshParametersTest {

    private static final String PASSPHRASE = "pass phrase";

    private static SshTestServer server;
    private static RSAPrivateCrtKey key;
    private static RSAPublicKey pub;

    @TempDir
    File dir;

    @BeforeAll
    static void start(@TempDir File root) throws Exception {
        server = SshTestServer.start(root);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        java.security.KeyPair pair = generator.generateKeyPair();
        key = (RSAPrivateCrtKey) pair.getPrivate();
        pub = (RSAPublicKey) pair.getPublic();
        server.authorizeKey(pub);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** Reads the file through SshParameters and logs in with the key pair alone. */
    private void loginWithKey(String text, String passphrase) throws Exception {
        SshParameters params = new SshParameters("127.0.0.1", SshTestServer.USER, null);
        params.setSshPort(server.getPort());
        params.setPrivateKey(keyFile(text), passphrase);
        assertEquals(pub.getModulus(), ((RSAPublicKey) params.getKeyPair().getPublic()).getModulus());

        User user = new User(params.getUser(), params.getPassword(), params.getKeyPair());
        ConnectionClient client = new SshConfiguration().createConnectionClient(
            new ConnectionParameters(params.getHost(), params.getSshPort()), user);
        client.openSession(32768, 32768).close();
        client.close();
    }

    private File keyFile(String text) throws IOException {
        File file = new File(dir, "key");
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return file;
    }

    @Test
    void openSshPemEncryptedWithDes3() throws Exception {
        byte[] der = der(0x30, derInt(BigInteger.ZERO), derInt(key.getModulus()), derInt(key.getPublicExponent()),
            derInt(key.getPrivateExponent()), derInt(key.getPrimeP()), derInt(key.getPrimeQ()),
            derInt(key.getPrimeExponentP()), derInt(key.getPrimeExponentQ()), derInt(key.getCrtCoefficient()));
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        // EVP_BytesToKey with MD5 and the IV as salt
        byte[] d1 = md("MD5", PASSPHRASE.getBytes(), iv);
        byte[] d2 = md("MD5", d1, PASSPHRASE.getBytes(), iv);
        byte[] k = new byte[24];
        System.arraycopy(d1, 0, k, 0, 16);
        System.arraycopy(d2, 0, k, 16, 8);
        byte[] data = crypt("DESede/CBC/PKCS5Padding", k, iv, der);
        loginWithKey("-----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED\nDEK-Info: DES-EDE3-CBC,0102030405060708\n\n"
            + base64(data) + "-----END RSA PRIVATE KEY-----\n", PASSPHRASE);
    }

    @Test
    void puttyEncryptedWithAes256() throws Exception {
        byte[] pubBlob = concat(string("ssh-rsa".getBytes()), mpint(key.getPublicExponent()), mpint(key.getModulus()));
        byte[] priv = concat(mpint(key.getPrivateExponent()), mpint(key.getPrimeP()), mpint(key.getPrimeQ()),
            mpint(key.getCrtCoefficient()));
        priv = concat(priv, new byte[(16 - priv.length % 16) % 16]);
        byte[] k = concat(md("SHA-1", new byte[4], PASSPHRASE.getBytes()),
            md("SHA-1", new byte[]{0, 0, 0, 1}, PASSPHRASE.getBytes()));
        byte[] data = crypt("AES/CBC/NoPadding", java.util.Arrays.copyOf(k, 32), new byte[16], priv);
        loginWithKey(putty("aes256-cbc", pubBlob, priv, data, PASSPHRASE), PASSPHRASE);

        // the MAC finds a wrong passphrase, and a changed private part of a plain file
        SshParameters params = new SshParameters("127.0.0.1", SshTestServer.USER, null);
        File encrypted = keyFile(putty("aes256-cbc", pubBlob, priv, data, PASSPHRASE));
        assertThrows(IllegalArgumentException.class, () -> params.setPrivateKey(encrypted, "wrong"));
        byte[] changed = priv.clone();
        changed[10] ^= 1;
        File plain = keyFile(putty("none", pubBlob, priv, changed, ""));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> params.setPrivateKey(plain));
        assertTrue(e.getMessage().contains("MAC"), e.getMessage());
    }

    /** A version 2 PuTTY file; the MAC is taken over macPriv, the file holds storedPriv. */
    private static String putty(String encryption, byte[] pubBlob, byte[] macPriv, byte[] storedPriv, String passphrase)
        throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(md("SHA-1", ("putty-private-key-file-mac-key" + passphrase).getBytes()), "HmacSHA1"));
        byte[] macData = concat(string("ssh-rsa".getBytes()), string(encryption.getBytes()), string("test".getBytes()),
            string(pubBlob), string(macPriv));
        String pubText = base64(pubBlob);
        String privText = base64(storedPriv);
        return "PuTTY-User-Key-File-2: ssh-rsa\nEncryption: " + encryption + "\nComment: test\nPublic-Lines: "
            + lines(pubText) + "\n" + pubText + "Private-Lines: " + lines(privText) + "\n" + privText
            + "Private-MAC: " + java.util.HexFormat.of().formatHex(mac.doFinal(macData)) + "\n";
    }

    @Test
    void sshComEncryptedWithDes3() throws Exception {
        byte[] inner = concat(bits(key.getPublicExponent()), bits(key.getPrivateExponent()), bits(key.getModulus()),
            bits(key.getCrtCoefficient()), bits(key.getPrimeP()), bits(key.getPrimeQ()));
        byte[] plain = string(inner);
        plain = concat(plain, new byte[(8 - plain.length % 8) % 8]);
        byte[] d1 = md("MD5", PASSPHRASE.getBytes());
        byte[] k = java.util.Arrays.copyOf(concat(d1, md("MD5", PASSPHRASE.getBytes(), d1)), 24);
        byte[] body = concat(string("if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}".getBytes()),
            string("3des-cbc".getBytes()), string(crypt("DESede/CBC/NoPadding", k, new byte[8], plain)));
        byte[] blob = concat(uint32(0x3f6ff9eb), uint32(body.length + 8), body);
        loginWithKey("---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----\nComment: \"test\"\n" + base64(blob)
            + "---- END SSH2 ENCRYPTED PRIVATE KEY ----\n", PASSPHRASE);
    }

    @Test
    void vanDykePlain() throws Exception {
        byte[] pubBlob = concat(string("ssh-rsa".getBytes()), mpint(key.getPublicExponent()), mpint(key.getModulus()));
        byte[] privBlob = concat(string("ssh-rsa".getBytes()), mpint(key.getModulus()), mpint(key.getPublicExponent()),
            mpint(key.getPrivateExponent()));
        byte[] blob = concat(uint32(0), string(pubBlob), string("none".getBytes()), string(privBlob), string(new byte[0]));
        loginWithKey("---- BEGIN VAN DYKE SSH2 PRIVATE KEY ----\nSubject: test\n" + base64(blob)
            + "---- END VAN DYKE SSH2 PRIVATE KEY ----\n", null);
    }

    @Test
    void keyFileErrors() throws Exception {
        SshParameters params = new SshParameters("127.0.0.1", SshTestServer.USER, SshTestServer.PASSWORD);
        assertEquals(22, params.getSshPort());
        params.setPrivateKey(null);
        assertNull(params.getKeyPair());
        assertThrows(IllegalArgumentException.class, () -> params.setPrivateKey(new File(dir, "missing")));
        File text = new File(dir, "text");
        Files.write(text.toPath(), "not a key\n".getBytes());
        assertThrows(IllegalArgumentException.class, () -> params.setPrivateKey(text));
    }


    private static String base64(byte[] data) {
        return Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(data) + "\n";
    }

    private static int lines(String text) {
        return text.split("\n").length;
    }

    private static byte[] md(String algorithm, byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    private static byte[] crypt(String transformation, byte[] k, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, transformation.substring(0, transformation.indexOf('/'))),
            new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    private static byte[] uint32(int value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(value);
        return out.toByteArray();
    }

    private static byte[] string(byte[] data) throws IOException {
        return concat(uint32(data.length), data);
    }

    private static byte[] mpint(BigInteger value) throws IOException {
        return string(value.toByteArray());
    }

    /** ssh.com multiple precision integer: bit count, then the unsigned magnitude. */
    private static byte[] bits(BigInteger value) throws IOException {
        byte[] data = value.toByteArray();
        int skip = (data[0] == 0) ? 1 : 0;
        return concat(uint32(value.bitLength()), java.util.Arrays.copyOfRange(data, skip, data.length));
    }

    private static byte[] derInt(BigInteger value) throws IOException {
        return der(0x02, value.toByteArray());
    }

    private static byte[] der(int tag, byte[]... parts) throws IOException {
        byte[] body = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (body.length < 128) {
            out.write(body.length);
        } else {
            out.write(0x82);
            out.write(body.length >> 8);
            out.write(body.length);
        }
        out.write(body);
        return out.toByteArray();
    }

}
