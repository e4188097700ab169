/*
 * Event for a finished download; accept routes it to the listener's download method, so listeners
 * need no type checks.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * Describes a scp download event.
 *
 */
public final class ScpFileDownloadedEvent extends ScpTransferCompletedEvent {

	public ScpFileDownloadedEvent(Scp source, String filename, long size, long time) {
		super(source, filename, size, time);
	}

	public void accept(ScpEventListener listener) {
		listener.download(this);
	}

}
