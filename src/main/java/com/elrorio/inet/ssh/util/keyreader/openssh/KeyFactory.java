/*
 * Derives the symmetric key and IV for a passphrase-protected key file from the passphrase and the
 * DEK-Info IV, and serves as the IKeyFactory that CipherFactory calls while building a cipher.
 * createKey chains MD5 digests of the passphrase and IV, and createIv returns the stored IV sized
 * to the cipher block.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Available for using only with {@link RSAFormat} and {@link DSAFormat}.
 * 
 */
public class KeyFactory implements IKeyFactory
{

	private static final String DIGEST_NAME = "MD5";
	private static final int DIGEST_SIZE = 16;

	private static final String CHARSET = "US-ASCII";

	private final byte[] passphrase;
	private final byte[] iv;

	public KeyFactory( String passphrase, byte[] iv )
	{
		Assert.notNull( passphrase );
		Assert.notNull( iv );

		try
		{
			// The IV is cloned so later changes to the caller's array do not alter derived keys.
			this.passphrase = passphrase.getBytes( CHARSET );
			this.iv = iv.clone();
		}
		catch( UnsupportedEncodingException e )
		{
			throw new RuntimeException( e.getMessage() );
		}
	}

	public String getPassphrase()
	{
		try
		{
			return new String( passphrase, CHARSET );
		}
		catch( UnsupportedEncodingException e )
		{
			throw new RuntimeException( e.getMessage() );
		}
	}

	public byte[] getIv()
	{
		return iv.clone();
	}

	public Key createKey( String algorithm, int keySize ) throws NoSuchAlgorithmException
	{
		Assert.isValidString( algorithm );
		Assert.greater( keySize, 0, "bad key size." );

		byte[] hashBytes = new byte[ computeHashSize( keySize ) ];

		MessageDigest digest = MessageDigest.getInstance( DIGEST_NAME );

		// Each round hashes the previous digest (fed in by the update at the loop end), then the
		// passphrase and the IV. For a 24-byte key the buffer is 32 bytes, giving D1 = MD5(pass,
		// iv) and D2 = MD5(D1, pass, iv), and the key is the first 24 bytes.
		for( int index = 0; index <= hashBytes.length - DIGEST_SIZE; index += DIGEST_SIZE )
		{
			digest.update( passphrase );
			digest.update( iv );

			byte[] tmp = digest.digest();
			System.arraycopy( tmp, 0, hashBytes, index, tmp.length );
			digest.update( tmp, 0, tmp.length );
		}

		return new SecretKeySpec( hashBytes, 0, keySize, algorithm );
	}

	public byte[] createIv( int size )
	{
		Assert.greater( size, 0, "bad key size." );

		byte[] ivData = new byte[ size ];

		// A shorter stored IV is zero-filled and a longer one is cut to the block size; for
		// DES-EDE3 both are 8 bytes.
		int dataLength = Math.min( ivData.length, iv.length );
		System.arraycopy( iv, 0, ivData, 0, dataLength );

		return ivData;
	}

	private int computeHashSize( int keySize )
	{
		int hashSize = keySize > DIGEST_SIZE ? keySize : DIGEST_SIZE;

		int remainder = hashSize % DIGEST_SIZE;
		if( remainder != 0 )
		{
			hashSize += DIGEST_SIZE - remainder;
		}

		return hashSize;
	}

}
