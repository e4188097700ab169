package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * A factory for creating ciphers by symbolic names.
 * 
 */
public class CipherFactory
{

	private static CipherFactory INSTANCE;

	private final HashMap entries = new HashMap();

	public static synchronized CipherFactory getGlobalInstance()
	{
		if( INSTANCE == null )
			INSTANCE = new CipherFactory();

		return INSTANCE;
	}

	public CipherFactory()
	{
	}

	public CipherFactory( CipherFactory that )
	{
		Assert.notNull( that );
		entries.putAll( that.entries );
	}

	/**
	 * Adds a cipher to this factory.
	 * 
	 * @param name
	 *            A symbolic name of a cipher (like "des-ede-cbc", "des-cbc").
	 * @param jceName
	 *            The JCE algorithm name of a cipher (like "DESede/CBC/PKCS5Padding").
	 * @param keySize
	 *            The length of a key used for this cipher in bytes.
	 */
	public void add( String name, String jceName, int keySize )
	{
		Assert.isTrue( !contains( name ), "cipher already added" );

		entries.put( name.toUpperCase(), new Entry( name, jceName, keySize ) );
	}

	/**
	 * Removes specified cipher from this factory.
	 * 
	 * @param name
	 *            The symbolic name of a cipher to remove.
	 * 
	 * @see #add
	 */
	public void remove( String name )
	{
		Assert.isTrue( contains( name ), "no such cipher" );

		entries.remove( name.toUpperCase() );
	}

	public void clear()
	{
		entries.clear();
	}

	public boolean contains( String name )
	{
		return entries.containsKey( name.toUpperCase() );
	}

	public Cipher createCipher( String name ) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		return getEntry( name ).createCipher();
	}

	/**
	 * Creates a cipher for encrypting data.
	 * 
	 * @param name
	 *            The symbolic name of a cipher, registered by {@link #add add} method.
	 * @param keyFactory
	 *            The key factory which will be used to create a payload key for cipher.
	 * @return The created cipher, initialized for encryption.
	 * 
	 * @see #createDecipher
	 */
	public Cipher createEncipher( String name, IKeyFactory keyFactory ) throws NoSuchAlgorithmException,
																		NoSuchPaddingException,
																		InvalidAlgorithmParameterException,
																		InvalidKeyException
	{
		return getEntry( name ).createCipher( keyFactory, Cipher.ENCRYPT_MODE );
	}

	/**
	 * Creates a cipher for decrypting data.
	 * 
	 * @param name
	 *            The symbolic name of a cipher, registered by {@link #add add} method.
	 * @param keyFactory
	 *            The key factory which will be used to create a payload key for cipher.
	 * @return The created cipher, initialized for decryption.
	 * 
	 * @see #createEncipher
	 */
	public Cipher createDecipher( String name, IKeyFactory keyFactory ) throws NoSuchAlgorithmException,
																		NoSuchPaddingException,
																		InvalidAlgorithmParameterException,
																		InvalidKeyException
	{
		return getEntry( name ).createCipher( keyFactory, Cipher.DECRYPT_MODE );
	}

	/**
	 * The name of algorithm for specified key. <br>
	 * For example: "DESede/CBC/PKCS5Padding" -> "DESede"
	 */
	public String getAlgorithm( String name )
	{
		return getEntry( name ).getAlgorithm();
	}

	public int getKeySize( String name )
	{
		return getEntry( name ).getKeySize();
	}

	private Entry getEntry( String name )
	{
		Assert.isTrue( contains( name ), "no such cipher" );

		return (Entry)entries.get( name.toUpperCase() );
	}

	public static class Entry
	{

		private static final char SEPARATOR = '/';

		private final String name;
		private final String algorithm;
		private final String jceName;
		private final int keySize;

		public Entry( String name, String fullAlgorithm, int keySize )
		{
			Assert.isValidString( name );
			Assert.isValidString( fullAlgorithm );
			Assert.greater( keySize, 0, "bad key size" );

			this.name = name;
			this.jceName = fullAlgorithm;
			this.keySize = keySize;

			int index = jceName.indexOf( SEPARATOR );
			algorithm = index >= 0 ? jceName.substring( 0, index ) : jceName;
		}

		public String getName()
		{
			return name;
		}

		public String getAlgorithm()
		{
			return algorithm;
		}

		public String getJceName()
		{
			return jceName;
		}

		public int getKeySize()
		{
			return keySize;
		}

		public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
		{
			return Cipher.getInstance( jceName );
		}

		public Cipher createCipher( IKeyFactory keyFactory, int opmode ) throws NoSuchAlgorithmException,
																		NoSuchPaddingException,
																		InvalidAlgorithmParameterException,
																		InvalidKeyException
		{
			Cipher cipher = Cipher.getInstance( jceName );

			Key key = keyFactory.createKey( algorithm, keySize );
			cipher.init( opmode, key, new IvParameterSpec( keyFactory.createIv( cipher.getBlockSize() ) ) );

			return cipher;
		}

	}

}
