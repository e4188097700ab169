/*
 * Reports a resource that could not be created or accessed, keeping its name apart from the
 * message.
 */
package com.elrorio.inet.sftp;

public class SftpPermissionDeniedException extends SftpException {
	private String resource;

	public SftpPermissionDeniedException(String resource) {
		super("Unable to create or access resource " + resource);
		this.resource = resource;
	}

	public String getResource() {
		return resource;
	}
}
