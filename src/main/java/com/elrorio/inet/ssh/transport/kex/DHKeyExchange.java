/*
 * Runs Diffie-Hellman key exchange with SHA-1 for either side of an SSH connection. The client
 * sends its public value and reads the reply, which carries the server's public value, host key
 * and signature. The server reads the init message and answers with that reply. Both sides derive
 * the shared secret and then hash the version strings, the KEXINIT payloads, the host key, both
 * public values and the secret. They return both values with the digest in a KeyCreator. The
 * per-run state lives in fields, and the run methods are synchronized so runs on one instance do
 * not interleave.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Properties;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {
  public static final String ALGORITHM      = "diffie-hellman-group1-sha1";
  private static final String JAVA_ALGORITHM = "DH";
  private static final String HASH = "SHA1";
  private static final BigInteger BASE = BigInteger.valueOf( 2 );
  /**
   * The default group is a fixed 1024-bit prime with generator 2.
   */
  private static final BigInteger MODULUS = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1" +
        "29024E088A67CC74020BBEA63B139B22514A08798E3404DD" +
        "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245" +
        "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
        "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381" +
        "FFFFFFFFFFFFFFFF", 16 );

  private static final DHParameterSpec PARAM_SPEC =
                new DHParameterSpec( MODULUS, BASE );

  private final DHParameterSpec paramSpec;
  private KeyPair    kp              	= null;
  private BigInteger clientPublicKey	= null;
  private BigInteger serverPublicKey 	= null;
  private byte[]     serverHostKey		= null;
  /**
   * A single digest instance is used for the exchange hash and is also passed on to each
   * KeyCreator.
   */
  private final MessageDigest hash;
  /**
   * The secret is kept already encoded as an SSH mpint, so it can be appended to the hash input as
   * it is.
   */
  protected byte[] sharedSecret = null;
  protected byte[] exchangeHash = null;


  public DHKeyExchange( Transport transport ) throws KeyExchangeException {
      this( ALGORITHM, PARAM_SPEC, transport );
  }

  /**
   * The same exchange, SHA-1 hash and messages over another group.
   */
  protected DHKeyExchange( String algorithm, DHParameterSpec paramSpec, Transport transport ) throws KeyExchangeException {
      super( algorithm, transport );
      this.paramSpec = paramSpec;

      try 							  { hash = MessageDigest.getInstance( HASH ); }
      catch( Exception e ) 			  { throw new KeyExchangeException( e ); }

      addMessages();
  }

  private void addMessages() {
	  transport.registerMessage(SshMsgKexDhInit.TYPE, SshMsgKexDhInit.class );
      transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);
  }

  /**
   * The order matters. computeSharedSecret must set sharedSecret, and serverHostKey must be set
   * before computeExchangeHash. The host key verifier must accept the key before any of it is
   * used. The signature over the exchange hash is checked only when the flag is set.
   */
  public synchronized KeyCreator runClient(boolean checkServerKeySignature, KeyFormat format ) throws IOException {
      generateKeyPair();

      clientPublicKey = ((DHPublicKey)kp.getPublic()).getY();

      SshMsgKexDhInit init = new SshMsgKexDhInit( clientPublicKey );

      transport.sendMessage( init );
      Message reply = transport.receiveMessage();

      assertIsDhReply( reply );

      SshMsgKexDhReply replyMsg = (SshMsgKexDhReply)reply;

      serverPublicKey = replyMsg.getF();
      computeSharedSecret( serverPublicKey );
      serverHostKey = replyMsg.getServerHostKey();
      verifyHostKey();
      computeExchangeHash();

      if( checkServerKeySignature ) {
        byte[] serverSignature = replyMsg.getSignature();
        format.verifySignature(format.getSignatureFrom( serverSignature ), exchangeHash,
                format.getKeyFrom( serverHostKey ) );
      }

      return new KeyCreator( sharedSecret, exchangeHash, hash );
  }

  private void verifyHostKey() throws TransportException {
      HostKeyVerifier verifier = transport.getHostKeyVerifier();
      InetAddress inetAddress = transport.getSocket().getInetAddress();
      if( !verifier.isValidKey( inetAddress, serverHostKey )) {
          throw new InvalidHostKeyException( "bad or unknown host key" );
      }
  }

  /**
   * Server side: generates its own pair and reads the client's value. It formats the given host
   * public key, signs the exchange hash with the host private key and sends the reply.
   */
  public synchronized KeyCreator runServer(KeyPair keyPair, KeyFormat format) throws IOException {
      generateKeyPair();

      serverPublicKey = ((DHPublicKey)kp.getPublic()).getY();

      Message init = transport.receiveMessage();
      assertIsDhInit( init );

      clientPublicKey = ((SshMsgKexDhInit)init).getE();

      computeSharedSecret( clientPublicKey );

      serverHostKey = format.format(keyPair.getPublic());

      computeExchangeHash();

      byte[] sign = format.sign(exchangeHash, keyPair.getPrivate());
      Message dhReply = new SshMsgKexDhReply( serverHostKey, serverPublicKey, sign );

      transport.sendMessage( dhReply );

      return new KeyCreator( sharedSecret, exchangeHash, hash );
  }

/**
 * The provider comes from the system property elrorio.kex.provider. When it is null or blank, the
 * default provider is used. Any failure, including an unknown provider, is wrapped in a
 * KeyExchangeException.
 */
private void generateKeyPair()
		throws KeyExchangeException {
	try {
           KeyPairGenerator kpg = null;
           Properties props = System.getProperties();
           String provider = props.getProperty( "elrorio.kex.provider" );

           if( provider == null || provider.trim().length() == 0 ) {
               kpg = KeyPairGenerator.getInstance( JAVA_ALGORITHM );
           }
           else {
               kpg = KeyPairGenerator.getInstance( JAVA_ALGORITHM, provider );
           }

           kpg.initialize( paramSpec );

           // regenerate until the public value lies strictly between 1 and the modulus
           do {
               // The loop only ends once y falls strictly between 1 and p.
               kp = kpg.genKeyPair();
               BigInteger e = ((DHPublicKey)kp.getPublic()).getY();
               if( e.compareTo( BigInteger.ONE ) > 0 &&
                   e.compareTo( paramSpec.getP() ) < 0 ) break;
           }
           while( true );
		
	}
	catch (Exception e) {
        throw new KeyExchangeException(e);
	}
}

  /**
   * Any message other than a DH reply ends the exchange, and the error reports its type.
   */
  private void assertIsDhReply( Message reply ) throws KeyExchangeException {
      if( !(reply instanceof SshMsgKexDhReply )) {
          throw new KeyExchangeException( "unexpected server message: " +
                                       reply.getType() );
      }
  }

  /**
   * Rejects anything that is not a DH init message.
   */
  private void assertIsDhInit( Message reply ) throws KeyExchangeException {
      if( !(reply instanceof SshMsgKexDhInit )) {
          throw new KeyExchangeException( "unexpected server message: " +
                                       reply.getType() );
      }
  }

  private void computeSharedSecret( BigInteger peerKey )
      throws KeyExchangeException
  {
      // Accepts only 1 < peerKey < p - 1. For p = 23 that allows 2 through 21.
      if( peerKey == null ||
          peerKey.compareTo( BigInteger.ONE ) <= 0 ||
          peerKey.compareTo( paramSpec.getP().subtract( BigInteger.ONE ) ) >= 0 ) {
          throw new KeyExchangeException( "invalid DH public value" );
      }

      BigInteger privateKey = ((DHPrivateKey)kp.getPrivate()).getX();
      // The secret is peerKey^x mod p. For example, with p = 23, peerKey = 5 and x = 6, this gives
      // 15625 mod 23 = 8.
      BigInteger secret = peerKey.modPow( privateKey, paramSpec.getP() );

      ByteArrayOutputStream out = new ByteArrayOutputStream();

      try {
          SshMpint.writeBigIntegerTo( secret, out );
          sharedSecret = out.toByteArray();
      }
      catch( IOException e ) {
          throw new KeyExchangeException( e );
      }
  }

  /**
   * Writes the fields in this fixed order: client version, server version, client and server
   * KEXINIT, host key, client value, server value and secret. Both peers must build the same bytes
   * to get the same hash.
   */
  private void computeExchangeHash() throws KeyExchangeException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      AlgorithmSuite suite = transport.getCurrentSuite();

      try {
          SshString.writeValue(
                transport.getClientVersion().toString().getBytes( "US-ASCII" ), out );
          SshString.writeValue(
                transport.getServerVersion().toString().getBytes( "US-ASCII" ), out );
          SshString.writeValue(encode(suite.getClientInitMsg()), out );
          SshString.writeValue(encode(suite.getServerInitMsg()), out );
          SshString.writeValue( serverHostKey, out );
          SshMpint.writeBigIntegerTo( clientPublicKey, out );
          SshMpint.writeBigIntegerTo( serverPublicKey, out );
          out.write( sharedSecret );
          // Clears any earlier state in the shared digest before hashing.
          hash.reset();
          exchangeHash = hash.digest( out.toByteArray() );
      }
      catch( IOException e ) {
          throw new KeyExchangeException( e );
      }
  }

  /**
   * Gives the serialized bytes of a KEXINIT message so they can be hashed as an SSH string.
   */
  private byte[] encode(SshMsgKexInit msg) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      msg.writeTo( out );
      return out.toByteArray();
  }
}
