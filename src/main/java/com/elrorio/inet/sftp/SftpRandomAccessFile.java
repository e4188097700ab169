/*
 * Gives random access to a remote file through an open SFTP handle, with the file pointer kept on
 * the client side. Each read or write sends one request at the current pointer and advances it by
 * the bytes moved. Close releases the handle once, and later reads or writes fail. The I/O and
 * pointer methods synchronize on the instance, so the pointer and handle change together across
 * threads.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

import java.io.IOException;

public class SftpRandomAccessFile implements JRandomAccessFile {
	protected final SftpClient client;

	protected byte[] handle = null;
	protected long filePointer = 0;
	protected JFile file = null;

	/**
	 * Static, so it can run inside the this(...) call before any field is set; the file opens with
	 * empty attributes.
	 */
	private static byte[] open(SftpFile file, JFileOpenFlags openFlags, JAcl.Mask accessType) throws SftpException {
		Assert.notNull(file);
		Assert.notNull(openFlags);
		Assert.notNull(accessType);

		SftpClient fs = (SftpClient)file.getFileSystem();
		return fs.open(file.getPath(), openFlags, accessType, new SftpFileAttributes());
	}

	/**
	 * The handle is opened before the object exists, so a failed open leaves nothing to close.
	 */
	public SftpRandomAccessFile(SftpFile file, JFileOpenFlags openFlags, JAcl.Mask accessType) throws SftpException {
		this(open(file, openFlags, accessType), (SftpClient)file.getFileSystem());
		this.file = file;
	}

	protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
		Assert.notNull(handle);
		Assert.notNull(client);
		this.handle = handle;
		this.client = client;
	}

	/**
	 * Repeated closes do nothing; the handle is cleared only after the server accepts the close,
	 * so a failed close can be retried.
	 */
	public synchronized void close() throws IOException {
		if (handle == null) {
			return;
		}

		try {
			client.close(handle);
			handle = null;
		} catch (SftpException e) {
			throw new IOException(e.getMessage());
		}
	}

	public synchronized long getFilePointer() {
		return filePointer;
	}

	/**
	 * Any non-negative position is allowed, including one past the end; the next read or write
	 * uses it.
	 */
	public synchronized void setFilePointer(long filePointer) {
		Assert.greaterOrEqual(filePointer, 0L, "bad file pointer: " + filePointer);
		this.filePointer = filePointer;
	}

	public synchronized int read() throws IOException {
		byte[] b = new byte[1];
		int read = read(b);
		// Masking keeps the byte in 0..255, so a byte 0xFF returns 255 and not -1, which is kept
		// for end of file.
		return (read > -1) ? b[0] & 0xff : read;
	}

	public synchronized int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException {
		ensureNotClosed();

		try {
			// One request asks for len bytes at the pointer and null means end of file; a shorter
			// reply is returned as a short count, not retried.
			byte[] data = client.read(handle, filePointer, len);
			if (data == null) {
				return -1;
			} else {
				int bytesToCopy = ((len > data.length) ? data.length : len);
				System.arraycopy(data, 0, b, off, bytesToCopy);
				filePointer += bytesToCopy;
				return bytesToCopy;
			}
		} catch (SftpException e) {
			throw new IOException(e.getMessage());
		}
	}

	public synchronized void write(int b) throws IOException {
		byte[] buf = new byte[1];
		buf[0] = (byte)(b & 0xff);
		write(buf);
	}

	public synchronized void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		ensureNotClosed();

		// Copies only the slice, so off 2 and len 3 send b[2..4]; the pointer moves only after the
		// write succeeds.
		byte[] data = new byte[len];
		System.arraycopy(b, off, data, 0, data.length);

		try {
			client.write(handle, filePointer, data);
			filePointer += len;
		} catch (SftpException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Null when built from a bare handle through the protected constructor.
	 */
	public JFile getFile() {
		return file;
	}

	protected void ensureNotClosed() throws IOException {
		if (handle == null) {
			throw new IOException("stream is closed");
		}
	}
}
