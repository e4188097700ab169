/*
 * Holds one parsed key file: its algorithm, Proc-Type, cipher name, IV and key body. Arrays are
 * copied on construction and by every getter, so an instance never changes. decrypt and encrypt
 * return new records built through CipherFactory and an IKeyFactory; each keeps the IV and
 * replaces the body and the cipher name.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import javax.crypto.Cipher;

public class Record
{

	/**
	 * A cipher name equal to this, in any letter case, marks the body as plain.
	 */
	public static final String NO_ENCRYPTION = "none";

	private final String algorithm;
	private final String procType;
	private final String encryptionAlgorithm;
	private final byte[] iv;
	private final byte[] keyPairData;

	public Record( String algorithm, String procType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData )
	{
		Assert.isValidString( algorithm );
		Assert.notNull( procType );
		Assert.isValidString( encryptionAlgorithm );
		Assert.notNull( iv );
		Assert.notNull( keyPairData );

		this.algorithm = algorithm;
		this.procType = procType;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.iv = iv.clone();
		this.keyPairData = keyPairData.clone();
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public String getProcType()
	{
		return procType;
	}

	public boolean isEncrypted()
	{
		return !encryptionAlgorithm.equalsIgnoreCase( NO_ENCRYPTION );
	}

	public String getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public byte[] getIv()
	{
		return iv.clone();
	}

	public byte[] getKeyPairData()
	{
		return keyPairData.clone();
	}

	public Record decrypt( CipherFactory cipherFactory, IKeyFactory keyFactory ) throws FormatException
	{
		Assert.notNull( cipherFactory );
		Assert.notNull( keyFactory );

		// A record that is already plain is returned as it is, so calling decrypt twice is
		// harmless.
		if( !isEncrypted() )
			return this;

		try
		{
			Cipher cipher = cipherFactory.createDecipher( encryptionAlgorithm, keyFactory );

			// With the NoPadding cipher registered in OpenSSHFormat, the body length must be a
			// multiple of the 8-byte block; otherwise doFinal throws, and the error becomes a
			// FormatException.
			byte[] decryptedData = cipher.doFinal( keyPairData );

			return new Record( algorithm, procType, NO_ENCRYPTION, iv, decryptedData );
		}
		catch( Exception e )
		{
			throw new FormatException( e.getMessage() );
		}
	}

	public Record encrypt( String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory )
			throws FormatException
	{
		Assert.isValidString( encryptionAlgorithm );
		Assert.notNull( cipherFactory );
		Assert.notNull( keyFactory );

		try
		{
			// The body is encrypted as it stands, whatever the current cipher name, and the new
			// record keeps this record's IV unchanged.
			Cipher cipher = cipherFactory.createEncipher( encryptionAlgorithm, keyFactory );

			byte[] encryptedData = cipher.doFinal( keyPairData );

			return new Record( algorithm, procType, encryptionAlgorithm, iv, encryptedData );
		}
		catch( Exception e )
		{
			throw new FormatException( e.getMessage() );
		}
	}

	public String toString()
	{
		return algorithm + " key pair, " + (isEncrypted() ? "encrypted" : "plain");
	}

}
