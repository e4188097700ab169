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
		DataReader bar = new DataReader( new ByteArrayInputStream( record.getKeyPairData() ) );

		bar.readByte(); // header
		bar.readLength(); // length

		bar.readByte(); // version
		bar.readBigInteger(); // version

		bar.readByte(); // n
		BigInteger modulus = bar.readBigInteger(); // n
		bar.readByte(); // e
		BigInteger publicExponent = bar.readBigInteger(); // e
		bar.readByte(); // d
		BigInteger privateExponent = bar.readBigInteger(); // d

		return new KeyPairSpec( ALGORITHM, new RSAPublicKeySpec( modulus, publicExponent ), new RSAPrivateKeySpec(
				modulus, privateExponent ) );
	}

}
