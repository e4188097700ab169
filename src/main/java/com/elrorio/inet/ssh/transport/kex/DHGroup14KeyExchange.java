/*
 * Binds an algorithm name to one fixed modulus and generator and hands both to DHKeyExchange,
 * which does the exchange over the given transport. This class holds no state of its own beyond
 * the two constants.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.Transport;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * diffie-hellman-group14-sha1: the exchange of {@link DHKeyExchange} over the 2048-bit MODP
 * group of RFC 3526 with generator 2.
 */
public class DHGroup14KeyExchange extends DHKeyExchange {
  /**
   * Passed unchanged to the superclass constructor as the name of the exchange.
   */
  public static final String ALGORITHM = "diffie-hellman-group14-sha1";
  /**
   * Parsed once when the class loads, as a single base-16 number from the joined literal pieces.
   */
  private static final BigInteger MODULUS = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1" +
        "29024E088A67CC74020BBEA63B139B22514A08798E3404DD" +
        "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245" +
        "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
        "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3D" +
        "C2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F" +
        "83655D23DCA3AD961C62F356208552BB9ED529077096966D" +
        "670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
        "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9" +
        "DE2BCBF6955817183995497CEA956AE515D2261898FA0510" +
        "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16 );

  /**
   * Each instance gets its own DHParameterSpec but shares the one modulus; any
   * KeyExchangeException comes from the superclass.
   */
  public DHGroup14KeyExchange( Transport transport ) throws KeyExchangeException {
      super( ALGORITHM, new DHParameterSpec( MODULUS, BigInteger.valueOf( 2 ) ), transport );
  }
}
