/*
 * Polls one file on a background thread every delay milliseconds and prints a line when its
 * lastModified time changes or the file disappears. The baseline time is read when the thread
 * starts, so edits made before then go unreported. A vanished file ends the loop and clears
 * running, so start can launch a new thread.
 */
package com.elrorio.file;

import java.io.File;
import java.util.Vector;

public class FileMonitor {
	
	private volatile boolean running = false;
	
	private File file;
	private FileMonitorThread monitor;
	private Vector fileMonitorListeners = new Vector();
	private int delay;
	
	public FileMonitor(File file, int delay) {
		
		this.file = file;
		this.delay = delay;
	}
	
	public void start() {
		
		synchronized(this) {
			if (!running) {
				running = true;
				monitor = new FileMonitorThread();
				monitor.start();
			}
		}
	}
	
	public void stop() {
		
		running = false;
	}
	
	class FileMonitorThread extends Thread {
		
		public void run() {
			
			long timestamp = file.lastModified();
			
			while (running) {
				
				System.out.println("Checking file");
				
				try {
				
					if (file.exists()) {
					
						long tmp = file.lastModified();
						if (tmp != timestamp) {
							timestamp = tmp;
							System.out.println("!!!File has been modified!!!");
						}
						sleep(delay);
					}
					else {
						System.out.println("!!!File no longer exists!!!");
						running = false;
						break;
					}
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
	}
}
