package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Assert;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * This class is simple wrapper for key pair specs.
 * 
 */
public class KeyPairSpec
{

	private String algorithm;
	private KeySpec publicSpec = null;
	private KeySpec privateSpec = null;

	/**
	 * Creates new key pair specs holder.
	 * 
	 * @param publicSpec
	 *            A public key spec.
	 * @param privateSpec
	 *            A private key spec.
	 */
	public KeyPairSpec( String algorithm, KeySpec publicSpec, KeySpec privateSpec )
	{
		Assert.isValidString( algorithm );
		Assert.notNull( publicSpec );
		Assert.notNull( privateSpec );

		this.algorithm = algorithm;
		this.publicSpec = publicSpec;
		this.privateSpec = privateSpec;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	/**
	 * Returns the public part of the key pair.
	 */
	public KeySpec getPublicSpec()
	{
		return publicSpec;
	}

	/**
	 * Returns the private part of the key pair.
	 */
	public KeySpec getPrivateSpec()
	{
		return privateSpec;
	}

	public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		KeyFactory factory = KeyFactory.getInstance( algorithm );

		PublicKey pubKey = factory.generatePublic( publicSpec );
		PrivateKey prvKey = factory.generatePrivate( privateSpec );

		return new KeyPair( pubKey, prvKey );
	}

}
