/*
 * Keeps per-category registries of SSH algorithm names for key exchange, host key format, cipher,
 * MAC, compression and language. Each name maps to a JCE algorithm name or to an implementing
 * class, and the factory builds a fresh, initialised instance whenever one is requested. Each
 * category tracks a preferred name: the first name added becomes preferred, and removing it
 * promotes whichever remaining name the hash set yields first. The preferred name is moved to the
 * front of every advertised list, and createInitMessage gathers these lists into a KEXINIT
 * message. The provider name, when not null, is passed to every Cipher.getInstance and
 * Mac.getInstance lookup.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHGroup14KeyExchange;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.mac.NullMac;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.lang.reflect.Constructor;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AlgorithmFactory {
    /**
     * JCE provider name, or null for the default provider lookup. The inner entries read it each
     * time they create or probe a Cipher or Mac, so changing it affects later instances but not
     * the block lengths already stored.
     */
    private String provider;

    /**
     * A Java algorithm name equal to this makes the entries hand out a NullCipher or NullMac
     * without any JCE lookup or key setup.
     */
    private static final String NULL = "Null";
    /**
     * Splits a transformation such as "AES/CBC/NoPadding" so only the bare algorithm name is used
     * for the SecretKeySpec.
     */
    private static final char SEPARATOR = '/';

    /**
     * Maps an SSH compression name to a Compression class that is instantiated through its
     * no-argument constructor.
     */
    private Map compressions;
    /**
     * Null until the first compression is added, and again after all compressions are removed.
     */
    private String prefferedCompression;

    private Map macs;
    private String prefferedMac;

    private Map ciphers;
    private String prefferedCipher;

    private Map kexes;
    private String prefferedKex;

    private Map formats;
    private String prefferedFormat;

    /**
     * No language is registered by default, so the language lists in the init message start out
     * empty.
     */
    private Set languages;
    private String prefferedLanguage;

    /**
     * Maps a Java key algorithm name such as "RSA" to an SSH format name such as "ssh-rsa", which
     * must also be registered in formats to be usable.
     */
    private Map sshFormats;

    public AlgorithmFactory(String provider) {
        this.provider = provider;
        // Each map and set is wrapped so that individual operations are synchronized, including
        // the keySet toArray calls used when building lists.
        compressions = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        ciphers = Collections.synchronizedMap(new HashMap());
        kexes = Collections.synchronizedMap(new HashMap());
        formats = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        sshFormats = Collections.synchronizedMap(new HashMap());
        // Registration order sets the defaults: because each preferred field is still null, the
        // first name added in each category becomes preferred, so group14, none, aes256-cbc,
        // hmac-md5 and ssh-rsa are preferred.
        addKeyExchange("diffie-hellman-group14-sha1", DHGroup14KeyExchange.class);
        addKeyExchange("diffie-hellman-group1-sha1", DHKeyExchange.class);
        addCompression("none", NullCompression.class);
        addCompression("zlib", ZlibCompression.class);
        // Key lengths are in bytes, so 32 gives AES-256, 16 gives AES-128 and 24 gives the three
        // DES keys. Each addCipher probes Cipher.getInstance through the provider already set
        // above, so a missing algorithm makes this constructor throw IllegalArgumentException.
        addCipher("aes256-cbc", "AES/CBC/NoPadding", 32);
        addCipher("aes128-cbc", "AES/CBC/NoPadding", 16);
        addCipher("blowfish-cbc", "Blowfish/CBC/NoPadding", 16);
        addCipher("3des-cbc", "DESede/CBC/NoPadding", 24);
        // Key lengths of 16 and 20 bytes match the MD5 and SHA-1 digest sizes.
        addMac("hmac-md5", "HmacMD5", 16);
        addMac("hmac-sha1", "HmacSha1", 20);
        addKeyFormat("ssh-rsa", RSAKeyFormat.class);
        addKeyFormat("ssh-dss", DSSKeyFormat.class);
        // These links let getSshKeyFormat turn a Java key algorithm name into the matching SSH key
        // format.
        addSshKeyFormat("RSA", "ssh-rsa");
        addSshKeyFormat("DSA", "ssh-dss");
    }

    public AlgorithmFactory() {
        // A null provider makes every lookup use the JCE's default provider search.
        this(null);
    }

    //      provider
    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    //      compression

    public void addCompression(String sshComressionName, Class compressionClass) {
        com.elrorio.util.Assert.notNull(sshComressionName);
        com.elrorio.util.Assert.notNull(compressionClass);
        // Adding a name that already exists replaces its class but leaves the preferred name
        // unchanged.
        compressions.put(sshComressionName, compressionClass);
        if (prefferedCompression == null)
            setPrefferedCompression(sshComressionName);
    }

    public void removeCompression(String sshCompressionName) {
        com.elrorio.util.Assert.notNull(sshCompressionName);
        compressions.remove(sshCompressionName);
        // When the preferred name is removed, the first name in hash order takes over, or null
        // when the map is empty; the next add then becomes preferred again.
        if (sshCompressionName.equals(prefferedCompression))
            prefferedCompression = getFirst(compressions.keySet());
    }

    public boolean containsCompression(String sshCompressionName) {
        com.elrorio.util.Assert.notNull(sshCompressionName);
        return compressions.containsKey(sshCompressionName);
    }

    public Compression getCompression(String sshCompressionName, int opmode) throws TransportException {
        com.elrorio.util.Assert.isTrue(containsCompression(sshCompressionName), "Unsupported compression.");
        Class compressionClass = (Class) compressions.get(sshCompressionName);
        try {
            // The class needs an accessible no-argument constructor. Reflection failures and init
            // failures alike reach the caller as TransportException.
            Compression result = (Compression) compressionClass.newInstance();
            result.init(opmode);
            return result;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public String getPrefferedCompression() {
        return prefferedCompression;
    }

    public void setPrefferedCompression(String sshCompressionName) {
        com.elrorio.util.Assert.isTrue(containsCompression(sshCompressionName), "bad compression name: " + sshCompressionName);
        prefferedCompression = sshCompressionName;
    }

    public SshNameList getAllCompressions() {
        Set keys = compressions.keySet();
        String[] result = (String[]) keys.toArray(new String[keys.size()]);
        // keys.toArray gives a fresh array, so reordering it for the preference does not touch the
        // registry.
        setPrefferedFirst(prefferedCompression, result);
        return new SshNameList(result);
    }

    //     mac

    public void addMac(String sshMacName, String javaMacName, int keyLength) {
        com.elrorio.util.Assert.notNull(sshMacName);
        com.elrorio.util.Assert.notNull(javaMacName);
        com.elrorio.util.Assert.greaterOrEqual(keyLength, 0, "bad key length: " + keyLength);
        // Unlike addCipher, this does not look up the JCE algorithm, so an unknown Mac name only
        // fails later in getMac.
        macs.put(sshMacName, new MacEntry(javaMacName, keyLength));
        if (prefferedMac == null)
            setPrefferedMac(sshMacName);
    }

    public void removeMac(String sshMacName) {
        com.elrorio.util.Assert.notNull(sshMacName);
        macs.remove(sshMacName);
        if (sshMacName.equals(prefferedMac))
            prefferedMac = getFirst(macs.keySet());
    }

    public boolean containsMac(String sshMacName) {
        com.elrorio.util.Assert.notNull(sshMacName);
        return macs.containsKey(sshMacName);
    }

    public Mac getMac(String sshMacName, byte[] keyData) throws TransportException {
        com.elrorio.util.Assert.isTrue(containsMac(sshMacName), "bad MAC: " + sshMacName);
        MacEntry macEntry = (MacEntry) macs.get(sshMacName);
        // Each call creates a new Mac keyed with keyData, so separate directions or rekeys never
        // share MAC state.
        return macEntry.createMac(keyData);
    }

    public int getMacKeyLength(String sshMacName) {
        com.elrorio.util.Assert.isTrue(containsMac(sshMacName), "bad MAC: " + sshMacName);
        MacEntry macEntry = (MacEntry) macs.get(sshMacName);
        // Tells the caller how many key bytes to derive before calling getMac, for example 20 for
        // hmac-sha1.
        return macEntry.keyLength;
    }

    public String getPrefferedMac() {
        return prefferedMac;
    }

    public void setPrefferedMac(String sshMacName) {
        com.elrorio.util.Assert.isTrue(containsMac(sshMacName), "bad MAC: " + sshMacName);
        prefferedMac = sshMacName;
    }

    public SshNameList getAllMacs() {
        Set keys = macs.keySet();
        String[] result = (String[]) keys.toArray(new String[keys.size()]);
        setPrefferedFirst(prefferedMac, result);
        return new SshNameList(result);
    }

    //    cipher

    public void addCipher(String sshCipherName, String javaCipherName, int keyLength) {
        com.elrorio.util.Assert.notNull(sshCipherName);
        com.elrorio.util.Assert.notNull(javaCipherName);
        com.elrorio.util.Assert.greaterOrEqual(keyLength, 0, "bad key length: " + keyLength);
        // The CipherEntry constructor probes the block size before put runs, so an unknown
        // transformation throws IllegalArgumentException and leaves the map unchanged.
        ciphers.put(sshCipherName, new CipherEntry(javaCipherName, keyLength));
        if (prefferedCipher == null)
            setPrefferedCipher(sshCipherName);
    }

    public void removeCipher(String sshCipherName) {
        com.elrorio.util.Assert.notNull(sshCipherName);
        ciphers.remove(sshCipherName);
        // Picks the first remaining cipher in hash order, or null when none remain, just as
        // getFirst does for the other categories.
        if (sshCipherName.equals(prefferedCipher))
            setNextPrefferedCipher();
    }

    public boolean containsCipher(String sshCipherName) {
        com.elrorio.util.Assert.notNull(sshCipherName);
        return ciphers.containsKey(sshCipherName);
    }

    public Cipher getCipher(String sshCipherName, byte[] keyData, byte[] ivData, int opmode) throws TransportException {
        com.elrorio.util.Assert.isTrue(containsCipher(sshCipherName), "bad cipher: " + sshCipherName);
        CipherEntry cipherEntry = (CipherEntry) ciphers.get(sshCipherName);
        // Returns a new Cipher already initialised with the key, the IV and the given opmode (a
        // Cipher mode constant such as ENCRYPT_MODE).
        return cipherEntry.createCipher(keyData, ivData, opmode);
    }

    public int getCipherKeyLength(String sshCipherName) {
        com.elrorio.util.Assert.isTrue(containsCipher(sshCipherName), "bad cipher: " + sshCipherName);
        CipherEntry cipherEntry = (CipherEntry) ciphers.get(sshCipherName);
        return cipherEntry.keyLength;
    }

    public int getCipherBlockLength(String sshCipherName) {
        com.elrorio.util.Assert.isTrue(containsCipher(sshCipherName), "bad cipher: " + sshCipherName);
        CipherEntry cipherEntry = (CipherEntry) ciphers.get(sshCipherName);
        // This is the block size recorded when the cipher was added, for example 16 bytes for AES
        // and 8 for Blowfish or DESede.
        return cipherEntry.blockLength;
    }

    public String getPrefferedCipher() {
        return prefferedCipher;
    }

    public void setPrefferedCipher(String sshCipherName) {
        com.elrorio.util.Assert.isTrue(containsCipher(sshCipherName), "bad cipher: " + sshCipherName);
        prefferedCipher = sshCipherName;
    }

    public SshNameList getAllCiphers() {
        Set keys = ciphers.keySet();
        String[] result = (String[]) keys.toArray(new String[keys.size()]);
        setPrefferedFirst(prefferedCipher, result);
        return new SshNameList(result);
    }

    //    key exchange

    public void addKeyExchange(String sshKexName, Class kexClass) {
        com.elrorio.util.Assert.notNull(sshKexName);
        com.elrorio.util.Assert.notNull(kexClass);
        kexes.put(sshKexName, kexClass);
        if (prefferedKex == null)
            setPrefferedKeyExchange(sshKexName);
    }

    public void removeKeyExchange(String sshKexName) {
        com.elrorio.util.Assert.notNull(sshKexName);
        kexes.remove(sshKexName);
        if (sshKexName.equals(prefferedKex))
            prefferedKex = getFirst(kexes.keySet());
    }

    public boolean containsKeyExchange(String sshKexName) {
        com.elrorio.util.Assert.notNull(sshKexName);
        return kexes.containsKey(sshKexName);
    }

    public KeyExchange getKeyExchange(String sshKexName, Transport transport) throws TransportException {
        com.elrorio.util.Assert.isTrue(containsKeyExchange(sshKexName), "bad key exchange name: " + sshKexName);
        Class kexClass = (Class) kexes.get(sshKexName);
        Class[] parameterTypes = new Class[]{Transport.class};
        try {
            // The class must have a public constructor taking exactly one Transport. If it does
            // not, the NoSuchMethodException is wrapped in TransportException.
            Constructor c = kexClass.getConstructor(parameterTypes);
            Object[] initArgs = new Object[]{transport};
            return (KeyExchange) c.newInstance(initArgs);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public String getPrefferedKeyExchange() {
        return prefferedKex;
    }

    public void setPrefferedKeyExchange(String sshKexName) {
        com.elrorio.util.Assert.isTrue(containsKeyExchange(sshKexName), "bad key exchange name: " + sshKexName);
        prefferedKex = sshKexName;
    }

    public SshNameList getAllKeyExchanges() {
        Set keys = kexes.keySet();
        String[] result = (String[]) keys.toArray(new String[keys.size()]);
        setPrefferedFirst(prefferedKex, result);
        return new SshNameList(result);
    }

    //    key format

    public void addKeyFormat(String sshFormatName, Class formatClass) {
        com.elrorio.util.Assert.notNull(sshFormatName);
        com.elrorio.util.Assert.notNull(formatClass);
        formats.put(sshFormatName, formatClass);
        // Assigns the field directly instead of calling setPrefferedKeyFormat; the result is the
        // same, because the name was just put.
        if (prefferedFormat == null)
            prefferedFormat = sshFormatName;
    }

    public void removeKeyFormat(String sshFormatName) {
        com.elrorio.util.Assert.notNull(sshFormatName);
        formats.remove(sshFormatName);
        if (sshFormatName.equals(prefferedFormat))
            prefferedFormat = getFirst(formats.keySet());
    }

    public boolean containsKeyFormat(String sshFormatName) {
        com.elrorio.util.Assert.notNull(sshFormatName);
        return formats.containsKey(sshFormatName);
    }

    public KeyFormat getKeyFormat(String sshFormatName) throws TransportException {
        com.elrorio.util.Assert.isTrue(containsKeyFormat(sshFormatName), "bad format name: " + sshFormatName);
        Class formatClass = (Class) formats.get(sshFormatName);
        try {
            // Each call returns a new instance made through the no-argument constructor.
            return (KeyFormat) formatClass.newInstance();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public void setPrefferedKeyFormat(String sshFormatName) {
        com.elrorio.util.Assert.isTrue(containsKeyFormat(sshFormatName), "bad format name: " + sshFormatName);
        prefferedFormat = sshFormatName;
    }

    public String getPrefferedFormat() {
        return prefferedFormat;
    }

    public SshNameList getAllKeyFormats() {
        Set keys = formats.keySet();
        String[] result = (String[]) keys.toArray(new String[keys.size()]);
        setPrefferedFirst(prefferedFormat, result);
        return new SshNameList(result);
    }

    //   languages

    public void addLanguage(String lang) {
        com.elrorio.util.Assert.notNull(lang);
        // The set ignores duplicates, so adding a language twice keeps a single entry.
        languages.add(lang);
        if (prefferedLanguage == null)
            setPrefferedLanguage(lang);
    }

    public void removeLanguage(String lang) {
        com.elrorio.util.Assert.notNull(lang);
        languages.remove(lang);
        if (lang.equals(prefferedLanguage))
            prefferedLanguage = getFirst(languages);
    }

    public boolean containsLanguage(String lang) {
        com.elrorio.util.Assert.notNull(lang);
        return languages.contains(lang);
    }

    public String getPrefferedLanguage() {
        return prefferedLanguage;
    }

    public void setPrefferedLanguage(String lang) {
        com.elrorio.util.Assert.isTrue(containsLanguage(lang), "bad language: " + lang);
        prefferedLanguage = lang;
    }

    public SshNameList getAllLanguages() {
        // With no languages the array is empty, so setPrefferedFirst returns at once and an empty
        // list is sent.
        String[] result = (String[]) languages.toArray(new String[languages.size()]);
        setPrefferedFirst(prefferedLanguage, result);
        return new SshNameList(result);
    }

    //    java-ssh key format assoc

    public void addSshKeyFormat(String javaAlgorithm, String sshFormatName) {
        com.elrorio.util.Assert.notNull(javaAlgorithm);
        com.elrorio.util.Assert.notNull(sshFormatName);
        sshFormats.put(javaAlgorithm, sshFormatName);
    }

    public void removeSshKeyFormat(String javaAlgorithm) {
        com.elrorio.util.Assert.notNull(javaAlgorithm);
        sshFormats.remove(javaAlgorithm);
    }

    public boolean containsSshKeyFormat(String javaAlgorithm) {
        com.elrorio.util.Assert.notNull(javaAlgorithm);
        String sshFormat = (String) sshFormats.get(javaAlgorithm);
        // Both steps are needed: the Java name must be linked, and the linked format must still be
        // registered. Removing "ssh-rsa" makes this false for "RSA" even though the link remains.
        return sshFormat != null && containsKeyFormat(sshFormat);
    }

    public KeyFormat getSshKeyFormat(String javaAlgorithm) throws TransportException {
        com.elrorio.util.Assert.isTrue(containsSshKeyFormat(javaAlgorithm), "bad java algorithm: " + javaAlgorithm);
        String sshFormat = (String) sshFormats.get(javaAlgorithm);
        // Resolves in two steps, first from the Java name to the SSH format name and then to a new
        // KeyFormat instance.
        return getKeyFormat(sshFormat);
    }

    /**
     * Both directions get the same list because the factory keeps one preference per category.
     * Each getAll call builds its own array, so the direction lists do not share storage.
     */
    protected SshMsgKexInit createInitMessage() {
        SshMsgKexInit result = new SshMsgKexInit();
        result.setKexAlgorithms(getAllKeyExchanges());
        result.setServerHostKeyAlgorithms(getAllKeyFormats());
        result.setClientServerEncryptionAlgorithms(getAllCiphers());
        result.setServerClientEncryptionAlgorithms(getAllCiphers());
        result.setClientServerMacAlgorithms(getAllMacs());
        result.setServerClientMacAlgorithms(getAllMacs());
        result.setClientServerCompressionAlgorithms(getAllCompressions());
        result.setServerClientCompressionAlgorithms(getAllCompressions());
        result.setClientServerLnguages(getAllLanguages());
        result.setServerClientLanguages(getAllLanguages());
        return result;
    }

    /**
     * Takes the first key in hash order; an empty map leaves no preferred cipher.
     */
    private void setNextPrefferedCipher() {
        Set keys = ciphers.keySet();
        String[] elements = (String[]) keys.toArray(new String[keys.size()]);
        if (elements.length == 0)
            prefferedCipher = null;
        else
            prefferedCipher = elements[0];
    }

    /**
     * Returns the first element in the set's iteration order, or null for an empty set; for a
     * HashMap key set this order is not insertion order.
     */
    private String getFirst(Set keys) {
        String[] elements = (String[]) keys.toArray(new String[keys.size()]);
        return (elements.length == 0) ? null : elements[0];
    }

    /**
     * Swaps the preferred name to index 0 in place. For example, with ["a","b","c"] and preferred
     * "c", tmp is "a", index 0 becomes "c" and index 2 becomes "a", giving ["c","b","a"]. If the
     * preferred name is already first, no later match is found and the array stays the same.
     */
    private void setPrefferedFirst(String preffered, String[] elements) {
        if ((elements.length == 0) || (preffered == null))
            return;

        String tmp = elements[0];
        elements[0] = preffered;
        for (int i = 1; i < elements.length; i++)
            if (preffered.equals(elements[i])) {
                elements[i] = tmp;
                return;
            }
    }

    /**
     * Holds a JCE transformation, the SSH key length in bytes and the block size measured once at
     * registration.
     */
    private class CipherEntry {

        public String javaAlgorithm;
        public int keyLength;
        public int blockLength;

        public CipherEntry(String javaAlgorithm, int keyLength) {
            this.javaAlgorithm = javaAlgorithm;
            this.keyLength = keyLength;
            // Measured here with the provider current at registration; a later setProvider does
            // not change the stored value.
            this.blockLength = getBlockLength();
        }

        public Cipher createCipher(byte[] keyData, byte[] ivData, int opmode) throws TransportException {
            // A Null entry skips key and IV setup entirely.
            if (javaAlgorithm.equals(NULL))
                return new NullCipher();
            try {
                // Every call creates a new Cipher, so encryption and decryption objects never
                // share chaining state.
                Cipher cipher = (provider != null) ? Cipher.getInstance(javaAlgorithm, provider) : Cipher.getInstance(javaAlgorithm);
                init(cipher, opmode, keyData, ivData);
                return cipher;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }

        private int getBlockLength() {
            if (javaAlgorithm.equals(NULL))
                return new NullCipher().getBlockSize();
            try {
                Cipher cipher = (provider != null) ? Cipher.getInstance(javaAlgorithm, provider) : Cipher.getInstance(javaAlgorithm);
                return cipher.getBlockSize();
            } catch (Exception e) {
                // Any lookup failure, such as an unknown algorithm or provider, becomes
                // IllegalArgumentException with the original cause dropped.
                throw new IllegalArgumentException("no such cipher algorithm: " + javaAlgorithm);
            }
        }

        private void init(Cipher cipher, int opmode, byte[] keyData, byte[] ivData) throws Exception {
            String algorithmName = cipher.getAlgorithm();
            // For "AES/CBC/NoPadding" the separator is at position 3, so the key algorithm becomes
            // "AES". A name with no separator gives -1 and is used whole.
            int pos = algorithmName.indexOf(SEPARATOR);
            if (pos > 0)
                algorithmName = algorithmName.substring(0, pos);
            Key key = new SecretKeySpec(keyData, algorithmName);
            // The IV is always applied, which the CBC transformations registered by default need;
            // ivData must match the block length.
            AlgorithmParameterSpec spec = new IvParameterSpec(ivData);
            cipher.init(opmode, key, spec);
        }
    }

    /**
     * Holds a JCE Mac name and the SSH key length in bytes; no lookup is done until createMac
     * runs.
     */
    public class MacEntry {

        public String javaAlgorithm;
        public int keyLength;

        public MacEntry(String javaAlgorithm, int keyLength) {
            this.javaAlgorithm = javaAlgorithm;
            this.keyLength = keyLength;
        }

        public Mac createMac(byte[] keyData) throws TransportException {
            if (javaAlgorithm.equals(NULL))
                return new NullMac();
            try {
                Mac mac = (provider != null) ? Mac.getInstance(javaAlgorithm, provider) : Mac.getInstance(javaAlgorithm);
                init(mac, keyData);
                return mac;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }

        private void init(Mac mac, byte[] keyData) throws Exception {
            // The key is tagged with the Mac's own algorithm name, for example "HmacMD5", with no
            // separator to strip.
            Key key = new SecretKeySpec(keyData, mac.getAlgorithm());
            mac.init(key);
        }
    }

}
