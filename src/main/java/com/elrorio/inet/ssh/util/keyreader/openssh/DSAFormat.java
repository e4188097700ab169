/*
 * Parses the decrypted body of an OpenSSH DSA private key into a KeyPairSpec: the inherited text
 * handling supplies the record, and this class walks its DER-encoded sequence in a fixed order,
 * reading p, q, g, y and x.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat
{

	private static final String ALGORITHM = "DSA";

	protected String getAlgorithm()
	{
		return ALGORITHM;
	}

	protected KeyPairSpec restoreKeyPair( Record record ) throws IOException
	{
		DataReader reader = new DataReader( new ByteArrayInputStream( record.getKeyPairData() ) );

		// Discards the outer sequence type byte and its length; the fields are read one after
		// another, so the total length is not needed.
		reader.readByte(); // header
		reader.readLength(); // length

		reader.readByte(); // version
		reader.readBigInteger(); // version

		reader.readByte(); // p
		BigInteger p = reader.readBigInteger();
		reader.readByte(); // q
		BigInteger q = reader.readBigInteger();
		reader.readByte(); // g
		BigInteger g = reader.readBigInteger();
		reader.readByte(); // y (public key)
		BigInteger y = reader.readBigInteger();
		reader.readByte(); // x (private key)
		BigInteger x = reader.readBigInteger();

		return new KeyPairSpec( ALGORITHM, new DSAPublicKeySpec( y, p, q, g ), new DSAPrivateKeySpec( x, p, q, g ) );
	}

}
