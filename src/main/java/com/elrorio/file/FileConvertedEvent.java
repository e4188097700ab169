/*
 * Carries an input file and its converted output file to a listener, each set once by the
 * constructor and only read afterwards.
 */
package com.elrorio.file;

import java.io.File;
import java.util.EventObject;

/**
 * Tells a FileConvertListener that a file has been converted.
 */
public class FileConvertedEvent extends EventObject {
	private File inputFile;
	private File outputFile;

	/**
	 * EventObject rejects a null event source with IllegalArgumentException.
	 */
	public FileConvertedEvent(Object source, File inputFile, File outputFile) {
		super(source);
		this.inputFile = inputFile;
		this.outputFile = outputFile;
	}

	public File getInputFile() {
		return inputFile;
	}

	public File getOutputFile() {
		return outputFile;
	}
}
