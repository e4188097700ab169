/*
 * Parses the decrypted body of an OpenSSH RSA private key into a KeyPairSpec, reading the DER
 * sequence fields in their fixed order through DataReader.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends OpenSSHFormat
{

	private static final String ALGORITHM = "RSA";

	protected String getAlgorithm()
	{
		return ALGORITHM;
	}

	protected KeyPairSpec restoreKeyPair( Record record ) throws IOException
	{
		DataReader reader = new DataReader( new ByteArrayInputStream( record.getKeyPairData() ) );

		reader.readByte(); // header
		reader.readLength(); // length

		reader.readByte(); // version
		reader.readBigInteger(); // version

		reader.readByte(); // n
		BigInteger modulus = reader.readBigInteger(); // n
		reader.readByte(); // e
		BigInteger publicExponent = reader.readBigInteger(); // e
		reader.readByte(); // d
		BigInteger privateExponent = reader.readBigInteger(); // d

		// Only n, e and d are read, because the public and private specs built here need nothing
		// else; any fields after d are left unread.
		return new KeyPairSpec( ALGORITHM, new RSAPublicKeySpec( modulus, publicExponent ), new RSAPrivateKeySpec(
				modulus, privateExponent ) );
	}

}
