package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;

/**
 * Represents transfering progress event.
 *
 */
public final class ScpTransferProgressEvent extends ScpEvent {

	/**
	 * The mode must be UPLOAD (0) or DOWNLOAD (1). The constructor rejects any other value.
	 */
	public static final int UPLOAD = 0;
	public static final int DOWNLOAD = 1;

	private final String filename;
	private final long transferredBytes;
	private final long size;
	private final int mode;

	public ScpTransferProgressEvent(Scp source, String filename, long transferred, long size, int mode) {
		super(source);
		// Filename must be non-null. The transferred and size counts are stored without any check.
		Assert.notNull(filename);
		Assert.inRangeInclusive(mode, UPLOAD, DOWNLOAD, "bad mode");

		this.filename = filename;
		this.transferredBytes = transferred;
		this.size = size;
		this.mode = mode;
	}

	/**
	 * Returns transfered filename.
	 *
	 * @return transfered file's name.
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Returns transfered bytes count.
	 *
	 * @return transfered bytes count.
	 */
	public long getTransferredBytes() {
		return transferredBytes;
	}

	/**
	 * Returns transfered file's size.
	 *
	 * @return transfered file's size.
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Returns transfer mode: UPLOAD or DOWNLOAD.
	 *
	 * @return transfer mode: UPLOAD or DOWNLOAD.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Routes the event to the listener's progress callback.
	 */
	public void accept(ScpEventListener listener) {
		listener.progress(this);
	}

}
