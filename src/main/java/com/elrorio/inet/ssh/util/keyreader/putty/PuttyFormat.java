/*
 * Reads a PuTTY private key file into a KeyPair. restoreKeyPair parses the text header and base64
 * blobs into a Record and decrypts the private blob when the encryption name is not none. It
 * checks the MAC for version 2 files and hands the plain record to a subclass, which decodes the
 * blobs into key specs for its algorithm. Subclasses name the algorithm the header must carry.
 * Instances keep no per-call state, only a base64 coder and a cipher table built in the
 * constructor.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class PuttyFormat implements KeyPairFormat {

    private static final String START_LINE = "PuTTY-User-Key-File-";
    private static final String ENCRYPTION_FIELD = "Encryption";
    private static final String COMMENT_FIELD = "Comment";
    private static final String PUBLIC_LINES_FIELD = "Public-Lines";
    private static final String PRIVATE_LINES_FIELD = "Private-Lines";
    private static final String MAC_FIELD = "Private-MAC";
    private static final String KEY_SEPARATOR = ":";
    // keeps each byte of the file, so the comment goes into the MAC as written
    private static final String ENCODING = "ISO-8859-1";
    private static final String MAC_VERSION = "2";
    private static final String MAC_KEY_PREFIX = "putty-private-key-file-mac-key";
    private static final String MAC_ALGORITHM = "HmacSHA1";

    private final Base64 base64Coder;
    private final CipherFactory cipherFactory;


    protected PuttyFormat() {

        base64Coder = new Base64();
        cipherFactory = new CipherFactory();

        // Registers aes256-cbc with the JCE transformation AES/CBC/NoPadding and size 32; with
        // NoPadding the encrypted private blob must be a multiple of the 16-byte AES block.
        cipherFactory.add("aes256-cbc", "AES/CBC/NoPadding", 32);

    }

    
    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {

        Assert.notNull(data);
        Assert.notNull(passphrase);

        // Parsing runs outside the try, so a malformed file fails with IllegalArgumentException
        // rather than FormatException.
        Record record = restoreRecord(data);

        try {

            // The decrypted record reports none as its encryption, but the MAC covers the name
            // written in the file, so the parsed record is kept for the check.
            Record storedRecord = record;
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase);
                record = record.decrypt(cipherFactory, keyFactory);
            }

            // Files with any other version on the first line skip the MAC check and go straight to
            // decoding.
            if (new String(data, ENCODING).startsWith(START_LINE + MAC_VERSION + KEY_SEPARATOR)) {
                verifyMac(storedRecord, record.getPrivateKeyData(), passphrase);
            }

            // Decoding errors from the subclass arrive as IOException and are rethrown as
            // FormatException.
            return restoreKeyPair(record).toKeyPair();

        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }

    }

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;
    
    protected abstract String getSshAlgorithm();

    private Record restoreRecord(byte[] data) {
        
        try {

            // ISO-8859-1 maps each byte to one char, so any byte sequence decodes without loss.
            BufferedReader reader = new BufferedReader(new StringReader(new String(data, ENCODING)));

            // Lines must come in this fixed order: header, Encryption, Comment, Public-Lines with
            // its base64 lines, Private-Lines with its lines, then Private-MAC; a missing or
            // misnamed line, a bad count or bad base64 ends in the catch below.
            String startLine = reader.readLine();
            // For example, "PuTTY-User-Key-File-2: ssh-rsa" yields ssh-rsa, compared
            // case-insensitively with the subclass's name.
            String algorithm = getFieldValue(START_LINE, startLine);
            Assert.isTrue(algorithm.equalsIgnoreCase(getSshAlgorithm()), "bad algorithm");

            String encodingLine = reader.readLine();
            String encryptionAlgorithm = getFieldValue(ENCRYPTION_FIELD, encodingLine);

            String commentLine = reader.readLine();
            String comment = getFieldValue(COMMENT_FIELD, commentLine);

            String publicLine = reader.readLine();
            int publicLinesCount = Integer.parseInt(getFieldValue(PUBLIC_LINES_FIELD, publicLine));
            byte[] publicKeyData = base64Coder.decode(readLines(reader, publicLinesCount).toCharArray());

            String privateLine = reader.readLine();
            int privateLinesCount = Integer.parseInt(getFieldValue(PRIVATE_LINES_FIELD, privateLine));
            byte[] privateKeyData = base64Coder.decode(readLines(reader, privateLinesCount).toCharArray());

            String macLine = reader.readLine();
            String mac = getFieldValue(MAC_FIELD, macLine);

            return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, privateKeyData, mac);

        } catch (Exception e) {
            throw new IllegalArgumentException("bad format", e);
        }

    }

    private String getFieldValue(String fieldName, String line) {

        Assert.notNull(line);
        Assert.isTrue(line.startsWith(fieldName), "bad format");

        // The value is everything after the first colon, trimmed; with no colon, the whole trimmed
        // line is returned.
        return line.substring(line.indexOf(KEY_SEPARATOR) + 1).trim();

    }

    /**
     * Checks the MAC of a version 2 file: HMAC-SHA1 over the algorithm, encryption, comment and
     * the public and decrypted private blobs, each length-prefixed, keyed with SHA-1 of a fixed
     * prefix and the passphrase (empty for a plain file). A wrong passphrase or a changed file
     * fails here.
     */
    private void verifyMac(Record record, byte[] privateKeyData, String passphrase) throws IOException, GeneralSecurityException, FormatException {

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Each field is written as a 4-byte big-endian length and then its bytes, in this order,
        // so changing any field or the order changes the MAC.
        byte[][] fields = {record.getAlgorithm().getBytes(ENCODING), record.getEncryptionAlgorithm().getBytes(ENCODING),
            record.getComment().getBytes(ENCODING), record.getPublicKeyData(), privateKeyData};
        for (int i = 0; i < fields.length; i++) {
            out.writeInt(fields[i].length);
            out.write(fields[i]);
        }

        String keyText = MAC_KEY_PREFIX + (record.isEncrypted() ? passphrase : "");
        byte[] macKey = MessageDigest.getInstance("SHA1").digest(keyText.getBytes(ENCODING));
        Mac mac = Mac.getInstance(MAC_ALGORITHM);
        mac.init(new SecretKeySpec(macKey, MAC_ALGORITHM));
        // The computed MAC is turned into hex text and compared case-insensitively with the stored
        // value.
        if (!HexFormat.formatData(mac.doFinal(buf.toByteArray()), "").equalsIgnoreCase(record.getMac())) {
            throw new FormatException("MAC check failed: wrong passphrase or damaged key file");
        }

    }

    private String readLines(BufferedReader reader, int count) throws IOException {

        StringBuffer buf = new StringBuffer();
        
        // The base64 lines are joined with no separator, and a count of zero gives an empty
        // string.
        for (int i = 0; i < count; i++) {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("enexpected EOF");
            }
            buf.append(line);
        }

        return buf.toString();
        
    }

    
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Two formats are equal when they share the same concrete class, since they carry no
        // configurable state.
        return getClass().equals(obj.getClass());

    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
