/*
 * Carries a copy's source and destination paths as strings, set once by the constructor and only
 * read through the getters afterwards.
 */
package com.elrorio.file;

import java.util.EventObject;

/**
 * Tells a FileUtilsListener that a file has been copied.
 */
public class FileCopiedEvent extends EventObject {
	private String sourcePath;
	private String destinationPath;

	/**
	 * Paths are stored as given, without checks, and a null event source makes EventObject throw
	 * IllegalArgumentException.
	 */
	public FileCopiedEvent(Object source, String sourcePath, String destinationPath) {
		super(source);
		this.sourcePath = sourcePath;
		this.destinationPath = destinationPath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getDestinationPath() {
		return destinationPath;
	}
}
