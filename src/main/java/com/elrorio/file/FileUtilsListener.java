/*
 * Callbacks receiving one event type each for file deletions, copies and renames.
 */
package com.elrorio.file;

import java.util.EventListener;

public interface FileUtilsListener extends EventListener {

	public void fileDeleted(FileDeletedEvent event);
	
	public void fileCopied(FileCopiedEvent event);
	
	public void fileRenamed(FileRenamedEvent event);
}
