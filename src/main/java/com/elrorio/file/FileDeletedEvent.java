package com.elrorio.file;

import java.util.EventObject;

/**
 * Tells a FileUtilsListener that a file has been deleted.
 */
public class FileDeletedEvent extends EventObject {
	private String path;

	public FileDeletedEvent(Object source, String path) {
		super(source);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
