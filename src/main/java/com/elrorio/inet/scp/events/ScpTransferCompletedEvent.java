/*
 * Holds the filename, size and time shared by upload and download completion events, set once in
 * the constructor and only read afterwards.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;

/**
 * Represent common part for events raised when file(s) transfering was successfully complete.
 *
 */
public abstract class ScpTransferCompletedEvent extends ScpEvent {

	private String filename;
	private long size, time;

	protected ScpTransferCompletedEvent(Scp source, String filename, long size, long time) {
		super(source);
		// The filename must pass the Assert check before it is stored; size and time are stored
		// unchecked.
		Assert.isValidString(filename);
		this.filename = filename;
		this.size = size;
		this.time = time;
	}

	public String getFilename() {
		return filename;
	}

	public long getSize() {
		return size;
	}

	public long getTime() {
		return time;
	}

}
