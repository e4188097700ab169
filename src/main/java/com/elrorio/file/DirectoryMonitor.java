/*
 * Polls a fixed set of directories on a background thread and prints a console line for each file
 * that appears, disappears or shows a new modification time between passes. start launches a
 * polling thread only while running is false. stop only clears the flag, so the thread finishes
 * its current pass and sleep before it exits.
 */
package com.elrorio.file;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DirectoryMonitor {
	
	private volatile boolean running = false;
	
	private DirectoryMonitorThread monitor;
	private File[] dirs;
	private int delay;
	
	public DirectoryMonitor(File[] dirs, int delay) {
		
		this.dirs = dirs;
		this.delay = delay;
	}
	
	public void start() {
		
		synchronized(this) {
			if (!running) {
				running = true;
				monitor = new DirectoryMonitorThread();
				monitor.start();
			}
		}
	}
	
	public void stop() {
		
		running = false;
	}
	
	class DirectoryMonitorThread extends Thread {
		
		/**
		 * Indexed like dirs: currFiles holds this pass's name-to-File listing, prevFiles the last
		 * pass's, and prevFileDates the lastModified values taken when that pass ended.
		 */
		private Map[] currFiles = new HashMap[dirs.length];
		private Map[] prevFiles = new HashMap[dirs.length];
		private Map[] prevFileDates = new HashMap[dirs.length];
		
		public void run() {
			
			int dirIndex;
			
			for (int i=0; i < dirs.length; i++) {
				currFiles[i] = new HashMap();
				prevFiles[i] = new HashMap();			
				prevFileDates[i] = new HashMap();
			}
			
			while (running) {
				
				System.out.println("Checking dir");
				
				for (dirIndex=0; dirIndex < dirs.length; dirIndex++) {
				
					// listFiles gives null for a missing or unreadable directory, so the listing
					// stays empty and every previously seen file is reported removed.
					File[] files = dirs[dirIndex].listFiles();
					
					currFiles[dirIndex].clear();
					
					if (files != null) {
						for (int fileIndex=0; fileIndex < files.length; fileIndex++) {
							if (files[fileIndex].isFile()) {
								currFiles[dirIndex].put(files[fileIndex].getName(), files[fileIndex]);
							}
						}
					}
					
					Iterator current = currFiles[dirIndex].keySet().iterator();
			
					while (current.hasNext()) {
						String name = (String)current.next();
						if (!prevFiles[dirIndex].containsKey(name)) {
							System.out.println("New file added");		
						}		
					}

					Iterator previous = prevFiles[dirIndex].keySet().iterator();
		
					while (previous.hasNext()) {
			
						String name = (String)previous.next();
						if (!currFiles[dirIndex].containsKey(name)) {
							System.out.println("File removed");
							continue;
						}	
				
						File currFile = (File)currFiles[dirIndex].get(name);	
						// Not null here, because prevFileDates is rebuilt below from exactly the
						// keys copied into prevFiles.
						Long prevTimestamp = (Long)prevFileDates[dirIndex].get(name);
						
						if (prevTimestamp.longValue() != currFile.lastModified()) {	
							System.out.println("File changed");
						}							
					}
					
					prevFiles[dirIndex].clear();
					prevFiles[dirIndex].putAll(currFiles[dirIndex]);
				
					prevFileDates[dirIndex].clear();
					Iterator currKeys = currFiles[dirIndex].keySet().iterator();
					while (currKeys.hasNext()) {
						String key = (String)currKeys.next();
						File currFile = (File)currFiles[dirIndex].get(key);
						prevFileDates[dirIndex].put(key, new Long(currFile.lastModified()));
					}					
				}
				
				try {
					// delay is in milliseconds; an interrupt only cuts this sleep short and
					// polling goes on while running is true.
					sleep(delay);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}				
			}
		}
	}
}
