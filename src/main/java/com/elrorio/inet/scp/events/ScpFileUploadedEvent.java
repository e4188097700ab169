/*
 * Event for a finished upload; accept routes it to the listener's upload method, so listeners need
 * no type checks.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * Describes an upload event.
 *
 */
public final class ScpFileUploadedEvent extends ScpTransferCompletedEvent {

	public ScpFileUploadedEvent(Scp source, String filename, long size, long time) {
		super(source, filename, size, time);
	}

	public void accept(ScpEventListener listener) {
		listener.upload(this);
	}

}
