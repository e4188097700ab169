package com.elrorio.inet.ssh.util;

import com.elrorio.util.Assert;

import java.security.KeyPair;

/**
 * An SSH user: the name, and the password or the key pair it logs in with.
 */
public class User {

    private final String name;
    private final String password;
    private final KeyPair keyPair;


    public User(String name, String password) {
        this(name, password, null);
    }

    /**
     * Either the password or the key pair may be null.
     */
    public User(String name, String password, KeyPair keyPair) {
        Assert.notNull(name);
        this.name = name;
        this.password = password;
        this.keyPair = keyPair;
    }

    public User(User that) {
        this(that.name, that.password, that.keyPair);
    }


    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Null when the user logs in with a password.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

}
