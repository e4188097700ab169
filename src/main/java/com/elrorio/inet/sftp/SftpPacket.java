/*
 * Base of SFTP packets: each holds a type code and a request id and writes them as the first
 * fields of its wire form. Subclasses add fields by overriding writeTo. They are read back through
 * static readFrom methods that the two factories here find by reflection on the given class.
 * Failures in reflection or in the subclass reader are wrapped in SftpException.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SftpPacket {
	/**
	 * Each packet class passed to the factories must declare a public static readFrom with the
	 * matching parameter list, or getMethod throws NoSuchMethodException.
	 */
	private static final String METHOD_NAME = "readFrom";
	private static final Class[] PARAMETER_TYPES = new Class[]{InputStream.class, String.class};

	// required packet information
	protected final int type;
	/**
	 * Request id; 0 until setId is called.
	 */
	protected long id = 0;

	public static SftpPacket readFrom(InputStream in, Class packetClass, String charset) throws SftpException {
		try {
			Method method = packetClass.getMethod(METHOD_NAME, PARAMETER_TYPES);
			Object[] args = new Object[]{in, charset};
			// The method is static, so invoke gets a null target.
			return (SftpPacket)method.invoke(null, args);
		} catch (InvocationTargetException e) {
			// An exception thrown inside the subclass reader arrives wrapped; its class name and
			// message form the new message.
			Throwable t = e.getTargetException();
			throw new SftpException(t.getClass().getName() + ": " + t.getMessage(), e);
		} catch (Exception e) {
			Exception cause = null;
			// For a caught SftpException, its getException value becomes the cause rather than the
			// exception itself.
			if (e instanceof SftpException) {
				cause = ((SftpException)e).getException();
			} else {
				cause = e;
			}

			throw new SftpException(e.getClass().getName() + ": " + e.getMessage(), cause);
		}
	}

	public static SftpPacket readFrom(SshReader reader, Class packetClass) throws SftpException {
		try {
			Method method = packetClass.getMethod(METHOD_NAME, new Class[]{SshReader.class});
			Object[] args = new Object[]{reader};
			return (SftpPacket)method.invoke(null, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw new SftpException(t.getClass().getName() + ": " + t.getMessage(), e);
		} catch (Exception e) {
			Exception cause = null;
			if (e instanceof SftpException) {
				cause = ((SftpException)e).getException();
			} else {
				cause = e;
			}

			throw new SftpException(e.getClass().getName() + ": " + e.getMessage(), cause);
		}
	}

	protected SftpPacket(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * Writes the type as one byte, then the id as an unsigned 32-bit value; charset is not used at
	 * this level.
	 */
	public void writeTo(OutputStream out, String charset) throws IOException {
		Assert.notNull(out);
		SshByte.writeIntTo(type, out);
		SshUint32.writeLongTo(id, out);
	}

	public void writeTo(SshWriter writer) throws IOException {
		Assert.notNull(writer);
		writer.writeByte(type);
		writer.writeUint32(id);
	}
}
