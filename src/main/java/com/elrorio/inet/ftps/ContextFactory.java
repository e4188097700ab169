package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ContextFactory {

    /**
     * Default values.
     */
    protected static final String DEFAULT_PROTOCOL = "TLS";
    protected static final String DEFAULT_ALGORITHM = "SunX509";
    protected static final String DEFAULT_PROVIDER = "SunJSSE";
    protected static final String DEFAULT_TYPE = "jks";
    /**
     * Class vars.
     */
    protected String protocol;
    protected String algorithm;
    protected String keystoreProvider = null;
    protected String protocolProvider = null;
    protected String algorithmProvider = null;
    protected String storeType = DEFAULT_TYPE;
    protected KeyManager[] keyManagers = null;
    protected TrustManager[] trustManagers = null;

    protected static TrustManager[] getTrustAllManagers() {
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    public boolean isClientTrusted(X509Certificate[] certs) {
                        return true;
                    }

                    public boolean isServerTrusted(X509Certificate[] certs) {
                        return true;
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String val) {
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String val) {
                    }

                }
        };
    }

    /**
     * Constructor.
     */
    public ContextFactory(String protocol,
                          String algorithm,
                          String provider) {
        Assert.notNull(protocol);
        Assert.notNull(algorithm);

        this.protocol = protocol;
        this.algorithm = algorithm;
        this.protocolProvider = provider;
    }

    /**
     * Constructor.
     */
    public ContextFactory() {
        this(DEFAULT_PROTOCOL, DEFAULT_ALGORITHM, null);
    }

    /**
     * Protocol get method, returns the context protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Protocol set method, sets the current protocol to the supplied
     * parameter.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Algorithm get method, returns the current algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Algorithm set method, sets the current algorithm to the supplied
     * parameter.
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * StoreType get method, returns the current store type.
     */
    public String getStoreType() {
        return storeType;
    }

    /**
     * StoreType set method, sets the current store type to the supplied
     * parameter.
     */
    public void setStoreType(String type) {
        Assert.notNull(type);

        try {
            // just a test
            if (StringTools.isValidString(keystoreProvider))
                KeyStore.getInstance(type, keystoreProvider);
            else
                KeyStore.getInstance(type);

            storeType = type;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad store type: " + type);
        }
    }

    /**
     * Set keys method, tries to initialize the KeyManagers array with the
     * key manager factory initialized with a keystore loaded with the contents
     * of the file located at the supplied filename.
     */
    public void setKeys(String filename, String password) throws FtpException {
        Assert.notNull(filename);
        Assert.isTrue(filename.length() > 0, "bad filename");
        Assert.notNull(password);

        try {
            KeyStore keyStore = null;

            if (StringTools.isValidString(keystoreProvider))
                keyStore = KeyStore.getInstance(storeType, keystoreProvider);
            else
                keyStore = KeyStore.getInstance(storeType);

            KeyManagerFactory factory = null;
            if (StringTools.isValidString(algorithmProvider))
                factory = KeyManagerFactory.getInstance(algorithm,
                        algorithmProvider);
            else
                factory = KeyManagerFactory.getInstance(algorithm);

            keyStore.load(new FileInputStream(filename), password.toCharArray());
            factory.init(keyStore, password.toCharArray());

            keyManagers = factory.getKeyManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Set keys method, tries to initialize the KeyManagers array with the
     * key manager factory initialized with the supplied keystore.
     */
    public void setKeys(KeyStore keyStore, String password)
            throws FtpException {
        try {
            KeyManagerFactory factory = null;

            if (StringTools.isValidString(algorithmProvider))
                factory = KeyManagerFactory.getInstance(algorithm,
                        algorithmProvider);
            else
                factory = KeyManagerFactory.getInstance(algorithm);

            factory.init(keyStore, password.toCharArray());

            keyManagers = factory.getKeyManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Set certificates method, tries to initialize the TrustManagers array with
     * the supplied file located at the supplied filename.
     */
    public void setCertificates(String filename, String password)
            throws FtpException {
        Assert.notNull(filename);
        Assert.isTrue(filename.length() > 0, "bad filename");
        Assert.notNull(password);

        try {
            KeyStore trustStore = null;

            if (StringTools.isValidString(keystoreProvider))
                trustStore = KeyStore.getInstance(storeType, keystoreProvider);
            else
                trustStore = KeyStore.getInstance(storeType);

            TrustManagerFactory factory = null;

            if (StringTools.isValidString(algorithmProvider))
                factory = TrustManagerFactory.getInstance(algorithm,
                        algorithmProvider);
            else
                factory = TrustManagerFactory.getInstance(algorithm);

            trustStore.load(new FileInputStream(filename), password.toCharArray());
            factory.init(trustStore);

            trustManagers = factory.getTrustManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Set certificates method, tries to initialize the TrustManagers array
     * with the supplied keystore.
     */
    public void setCertificates(KeyStore keyStore) throws FtpException {
        try {
            TrustManagerFactory factory = null;

            if (StringTools.isValidString(algorithmProvider))
                factory = TrustManagerFactory.getInstance(algorithm,
                        algorithmProvider);
            else
                factory = TrustManagerFactory.getInstance(algorithm);

            factory.init(keyStore);

            trustManagers = factory.getTrustManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Get context method, returns a newly initialized ssl context.
     */
    public SSLContext getContext() throws FtpException {
        try {
            SSLContext context = null;

            if (StringTools.isValidString(protocolProvider))
                context = SSLContext.getInstance(protocol,
                        protocolProvider);
            else
                context = SSLContext.getInstance(protocol);

            context.init(keyManagers,
                    trustManagers,
                    new SecureRandom());

            return context;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Algorithm provider get method, returns the algorithm provider.
     */
    public String getAlgorithmProvider() {
        return algorithmProvider;
    }

    /**
     * Algorithm provider set method, sets the current algorithm provider to
     * the supplied parameter.
     */
    public void setAlgorithmProvider(String algorithmProvider) {
        this.algorithmProvider = algorithmProvider;
    }

    /**
     * Keystore provider get method, returns the keystore provider.
     */
    public String getKeystoreProvider() {
        return keystoreProvider;
    }

    /**
     * Keystore provider set method, sets the current keystore provider to
     * the supplied parameter.
     */
    public void setKeystoreProvider(String keystoreProvider) {
        this.keystoreProvider = keystoreProvider;
    }

    /**
     * Protocol provider get method, returns the protocol provider.
     */
    public String getProtocolProvider() {
        return protocolProvider;
    }

    /**
     * Protocol provider set method, sets the current protocol provider.
     */
    public void setProtocolProvider(String protocolProvider) {
        this.protocolProvider = protocolProvider;
    }

}
