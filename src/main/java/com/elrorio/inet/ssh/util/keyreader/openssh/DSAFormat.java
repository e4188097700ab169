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
		DataReader bar = new DataReader( new ByteArrayInputStream( record.getKeyPairData() ) );

		bar.readByte(); // header
		bar.readLength(); // length

		bar.readByte(); // version
		bar.readBigInteger(); // version

		bar.readByte(); // p
		BigInteger p = bar.readBigInteger();
		bar.readByte(); // q
		BigInteger q = bar.readBigInteger();
		bar.readByte(); // g
		BigInteger g = bar.readBigInteger();
		bar.readByte(); // y (public key)
		BigInteger y = bar.readBigInteger();
		bar.readByte(); // x (private key)
		BigInteger x = bar.readBigInteger();

		return new KeyPairSpec( ALGORITHM, new DSAPublicKeySpec( y, p, q, g ), new DSAPrivateKeySpec( x, p, q, g ) );
	}

}
