package com.elrorio.inet.scp.events;

import java.util.EventListener;

/**
 * Receives the events of an Scp instance.
 *
 */
public interface ScpEventListener extends EventListener {

	void download(ScpFileDownloadedEvent event);

	void upload(ScpFileUploadedEvent event);

	void progress(ScpTransferProgressEvent event);

}
