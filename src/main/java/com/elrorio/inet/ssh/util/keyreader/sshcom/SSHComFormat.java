/*
 * Reads a private key file in the text format framed by BEGIN and END SSH2 ENCRYPTED PRIVATE KEY
 * lines and turns it into a KeyPair. The text is split into name: value header lines and base64
 * body lines, and the body is decoded into a Record. When the record's cipher name is not none it
 * is decrypted with a key derived from the passphrase, and the subclass then reads its algorithm's
 * integers from it. Subclasses supply the algorithm name the record must contain and the integer
 * layout.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SSHComFormat implements KeyPairFormat {

    private static final String START_LINE = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String STOP_LINE = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String KEY_SEPARATOR = ":";
    private static final String NEXT_LINE_SIGN = "\\";

    private static final String ENCODING = "US-ASCII";

    private final Base64 base64Coder = new Base64();
    private final CipherFactory cipherFactory = new CipherFactory();

    protected SSHComFormat() {
        // Maps the cipher name found in files to the JCE transformation used to decrypt the key
        // data.
        cipherFactory.add("3des-cbc", "DESede/CBC/NoPadding", 24);
    }

    public KeyPair restoreKeyPair(byte[] rawData, String passphrase) throws FormatException {
        Assert.notNull(rawData);
        Assert.notNull(passphrase);

        // Parsing errors from restoreRecord surface as IllegalArgumentException rather than
        // FormatException, because they are thrown before the try block.
        Record r = restoreRecord(rawData);
        try {
            if (r.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase);
                r = r.decrypt(cipherFactory, keyFactory);
            }

            return restoreKeyPair(r).toKeyPair();
        }
        catch (IOException e) {
            throw new FormatException(e.getMessage());
        }
        catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec restoreKeyPair(Record r) throws IOException;

    protected abstract String getAlgorithm();

    private Record restoreRecord(byte[] rawData) {
        try {
            String [] data = restoreRecordData(new String(rawData, ENCODING));

            Map comments = new HashMap();
            int pos = restoreComments(data, comments);

            StringBuffer sb = new StringBuffer();
            for (; pos < data.length; pos++)
                sb.append(data[pos]);

            byte [] keyPairData = base64Coder.decode(sb.toString().toCharArray());
            DataReader in = new DataReader(new ByteArrayInputStream(keyPairData));
            // The two leading ints are read only to move past them.
            in.readInt();
            in.readInt();
            String algorithm = in.readString();
            // The algorithm string must contain this format's name once upper-cased, so a name
            // holding dsa in any case passes the DSA reader.
            Assert.isTrue(algorithm.toUpperCase().indexOf(getAlgorithm()) != -1, "bad format");
            String encAlgorithm = in.readString();
            keyPairData = in.readStringAsByteArray();

            return new Record(algorithm, encAlgorithm, comments, keyPairData);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("bad format", e);
        }
    }

    private String[] restoreRecordData(String rawData) throws IOException {
        BufferedReader in = new BufferedReader(new StringReader(rawData));

        String line = in.readLine();
        // The first line must begin with the start marker; nothing before it is skipped.
        Assert.isTrue(line.startsWith(START_LINE), "bad format");

        List data = new ArrayList();
        String prevLine = null;
        for (line = in.readLine(); line != null; line = in.readLine()) {
            // a line ending with the continuation sign is joined with the next one
            if ((prevLine != null) && prevLine.endsWith(NEXT_LINE_SIGN)) {
                data.remove(data.size() - 1);
                // Chains of continuations collapse into one entry because the joined line becomes
                // prevLine: lines 'a\', 'b\' and 'c' become 'abc'.
                line = prevLine.substring(0, prevLine.length() - NEXT_LINE_SIGN.length()) + line;
            }

            data.add((prevLine = line));
        }
        // The last collected line must be the end marker; it is dropped so only headers and body
        // lines remain.
        line = (String) data.remove(data.size() - 1);
        Assert.isTrue(line.startsWith(STOP_LINE), "bad format");

        return (String[]) data.toArray(new String[data.size()]);
    }

    private int restoreComments(String [] data, Map comments) {
        int pos = 0;
        // Header lines run until the first line without a colon, which starts the base64 body;
        // 'Comment: my key' stores Comment mapped to my key, and 'x:' stores x mapped to an empty
        // string.
        int eol = data[pos].indexOf(KEY_SEPARATOR);
        while (pos < data.length && eol >= 0) {
            String name = data[pos].substring(0, eol).trim();
            String value = (eol < data[pos].length() - 1) ? data[pos].substring(eol + 1).trim() : "";
            comments.put(name, value);

            eol = data[++pos].indexOf(KEY_SEPARATOR);
        }

        return pos;
    }

    /**
     * Formats compare equal by runtime class alone, since their only per-instance state is the
     * fixed coder and cipher table.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        return getClass().equals(o.getClass());
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
