/*
 * Callback notified with a FileConvertedEvent after each file conversion completes.
 */
package com.elrorio.file;

import java.util.EventListener;

public interface FileConvertListener extends EventListener {

	public void fileConverted(FileConvertedEvent event);
}
