/*
 * Signals that a named file or directory is missing, keeping the name apart from the message.
 */
package com.elrorio.inet.sftp;

public class SftpFileNotFoundException extends SftpException {
	private String filename;

	public SftpFileNotFoundException(String filename) {
		super("File or directory " + filename + " not found");
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
