/*
 * Copies, appends, moves and deletes files and directory trees, and notifies registered
 * FileUtilsListener objects after each file is copied or deleted. copy chooses a file-to-file,
 * file-to-directory or directory-to-directory path. move is a copy of every source followed by a
 * delete. Every delete goes through delete(File), which skips files that are too new when
 * verifyFileDate is set. Wildcard deletes turn a pattern such as *.txt into a case-insensitive
 * regular expression.
 */
package com.elrorio.file;

import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.Regex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class that provides helper methods for standard
 * and frequently used file operations. 
 */

public class FileUtils {
	
	/**
	 * Holds FileUtilsListener objects; the fire methods copy it under this object's lock before
	 * they dispatch.
	 */
	private Vector fileUtilsListeners = new Vector();
	
	/**
	 * When true, delete(File) removes only files at least olderThanDays old, and removes only
	 * directories that end up empty.
	 */
	private boolean verifyFileDate = false;
	
	private int olderThanDays = 0;
	
	/**
	 * Reads the whole file one byte at a time through a buffered stream and returns the bytes in a
	 * new array.
	 */
	public byte[] getContents(File file) throws IOException {
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		BufferedInputStream bin = getInputStream(file);
		int b = -1;
		
		while ((b = bin.read()) != -1) {
			bout.write(b);
		}
		
		bin.close();
		return bout.toByteArray();
	}
	
	public synchronized void addFileUtilsListener(FileUtilsListener listener) {
		
		fileUtilsListeners.addElement(listener);
	}
	
	/**
	 * Copies src onto the end of dest in chunks of up to 1024 bytes, reopening dest for each
	 * chunk. A src that is neither a file nor a directory, for example one that does not exist, is
	 * ignored without error.
	 */
	public void append(File src, File dest) throws IOException {
		
		if (src == null) return;
		
		if (src.isFile() && !dest.isDirectory()) {
			byte[] data = new byte[1024];
			BufferedInputStream bin = getInputStream(src);
			int b = -1;
			
			while ((b = bin.read(data)) != -1) {
				// b is the number of bytes this read filled, so a last partial chunk appends only
				// its valid bytes.
				append(data, 0, b, dest);
			}
			bin.close();
		}
		else if (src.isDirectory()) {
			throw new IOException("Unable to append from source directory "+ src.getAbsolutePath());
		}
		else if (dest.isDirectory()) {
			throw new IOException("Unable to append to destination directory "+ dest.getAbsolutePath());
		}	
	}
	
	public void append(byte[] src, File dest) throws IOException {
		
		append(src, 0, src.length, dest);
	}
	
	public void append(byte[] src, int off, int len, File dest) throws IOException {
	
		// Mode "rw" creates dest if it is missing; seeking to the current length makes the write
		// land after the existing bytes.
		RandomAccessFile raf = new RandomAccessFile(dest, "rw");
		
		long fileLength = raf.length();
		raf.seek(fileLength);
		raf.write(src, off, len);
		raf.close();
	}
	
	public void append(File[] src, File dest) throws IOException {
	
		for (int i = 0; i < src.length; i++) {
			append(src[i], dest);
		}
	}
	
	public void append(Enumeration src, File dest) throws IOException {	
	
		while (src.hasMoreElements()) {
			append((File)src.nextElement(), dest);
		}
	}
	
	/**
	 * Deletes each entry inside dir but keeps dir itself; a null, missing or non-directory dir
	 * does nothing.
	 */
	public void cleanDirectory(File dir) throws IOException {
		
		if (dir != null && dir.exists() && dir.isDirectory()) {
			String path = dir.getAbsolutePath();
			String[] contents = dir.list();
			
			for (int i=0; i < contents.length; i++) {
				String file = contents[i];
				delete(new File(path + "/" + file));
			}
		}
	}
	
	/**
	 * Dispatch by kind: a file onto a non-directory dest overwrites it, a file into a directory
	 * keeps its name, and a directory into a directory is recreated under dest with its own name.
	 * A directory onto a file throws.
	 */
	public void copy(File src, File dest) throws IOException {
	
		if (src != null && src.exists()) { 
		
			if (src.isFile() && !dest.isDirectory()) {
				copyFileToFile(src, dest);
			}
			else if (src.isFile() && dest.isDirectory()) {
				copyFileToDir(src, dest);
			}
			else if (src.isDirectory() && dest.isDirectory()){
				copyDirToDir(src, dest);
			}
			else {
				throw new IOException("Cannot copy directory "+ src.getAbsolutePath() + " to file "+ dest.getAbsolutePath());
			}
		}
		else {
			throw new IOException("Source file "+ src.getAbsolutePath() + " does not exist");
		}
	}
	
	public void copy(File[] src, File dest) throws IOException {
	
		if (src != null) {
			for (int i = 0; i < src.length; i++) {
				copy(src[i], dest);
			}
		}
	}
	
	public void copy(Enumeration src, File dest) throws IOException {
	
		while (src.hasMoreElements()) {
			copy((File)src.nextElement(), dest);
		}
	}
	
	/**
	 * With full true the contents land in dest/srcName, so copying /a/x into /b fills /b/x. With
	 * full false they go straight into dest. Only the lastModified time is copied, and only onto a
	 * directory created here.
	 */
	public void copyDirToDir(File src, File dest, boolean full) throws IOException {    
		
		if ((src != null) && (src.exists()) && (src.isDirectory())) {
			File dir = null;
			
			if (full) {
				dir = new File(dest, src.getName());
			}
			else {
				dir = dest;
			}
		
			if (!directoryExists(dir)) {
				dir.mkdirs();
				copyFileAttributes(src, dir);
			}
			
			File[] files = src.listFiles();
			
			if (files != null) {
				
				for (int i=0; i < files.length; i++) {
					File tmp = files[i];
					if (tmp.isFile() && dir.isDirectory()) {
						copyFileToDir(tmp, dir);
					}
					else if (tmp.isDirectory() && dir.isDirectory()) {
						copyDirToDir(tmp, dir, true);
					} 
					else {
						// Reached for an entry that is neither a plain file nor a directory, or
						// when dir could not be created.
						throw new IOException("Cannot copy directory "+ src.getAbsolutePath() + " to file "+ dest.getAbsolutePath());
					}
				}
			}
		}			
	}
	
	public void delete(File[] src) throws IOException {
	
		for (int i = 0; i < src.length; i++) {
			delete(src[i]);
		}
	}
	
	/**
	 * Deletes only plain files directly in dir whose names match the wildcard pattern. A null dir
	 * means the current directory. Every matching file is attempted, and one IOException
	 * afterwards reports that at least one delete failed.
	 */
	public void delete(File dir, String regex) throws Exception {
		
		boolean error = false;
		
		if (dir == null) {
			dir = new File(".");
		}		
		
		regex = convertRegex(regex);
		
		File[] files = dir.listFiles();
		
		Regex matcher = 
			new JDKRegexFactory().setCaseInsensetiveCompilation().create(regex);
		
		if (files == null) return;
		
		for (int i = 0; i < files.length; i++) {
			
			File file = files[i];
			
			if (file.isFile()) {
				if (matcher.matches(file.getName())) {
					try {
						delete(file);
					} 
					catch(IOException ioe) {
						error = true;
					}
				}
			}
		}
		
		if (error) {
			throw new IOException("Unable to delete all files from local directory "+ dir.getAbsolutePath());
		}
	}
	
	public void delete(File src) throws IOException {
	
		if (src != null && src.exists()) {
			
			String path = src.getAbsolutePath();
			
			if (src.isFile()) {
				// With verifyFileDate set, a file that is too new is kept silently and no event is
				// fired.
				if (!verifyFileDate || couldBeDeleted(src, olderThanDays)) {
					if (!src.delete()) {
						throw new IOException("Unable to delete file "+ path);
					}
					else {
						fireFileDeleted(path);
					}
				}
			}
			else { 
				 File[] files = src.listFiles();
				 
				 if (files != null) {
					
					for (int i=0; i < files.length; i++) {
						delete(files[i]);
					}
				}
				
				// Children are handled first; with verifyFileDate set, the directory is removed
				// only if nothing inside it survived.
				if (!verifyFileDate || src.listFiles().length == 0) {
					if (!src.delete()) {
						throw new IOException("Unable to delete file "+ path);
					}
					else {
						fireFileDeleted(path);
					}
				}
			}
		}
	}
	
	public void move(File src, File dest) throws IOException {
		File[] f = { src };
		move(f, dest);
	}
	
	/**
	 * Every copy must succeed before anything is deleted, because an exception from copy ends the
	 * method first. dest follows copy's rules, so a moved directory lands under dest with its own
	 * name.
	 */
	public void move(File[] src, File dest) throws IOException {
		
		if (src != null) {
			copy(src, dest);
			delete(src);
		}
		else {
			throw new IOException("Unable to perform move source array is null");
		}
	}
	
	/**
	 * Drains the enumeration into an array so the array form of move runs its copy-then-delete
	 * order.
	 */
	public void move(Enumeration src, File dest) throws IOException {
	
		Vector files = new Vector();
		while (src.hasMoreElements()) {
			files.add(src.nextElement());
		}
		
		File[] arr = new File[files.size()];
		for (int i=0; i < files.size(); i++) {
			arr[i] = (File)files.get(i);
		}
		
		move(arr, dest);
	}
	
	public synchronized void removeFileUtilsListener(FileUtilsListener listener) {
		
		fileUtilsListeners.removeElement(listener);
	}
	
	public synchronized void setOlderThanDays(int olderThanDays) {
		
		this.olderThanDays = olderThanDays;
	}
	
	public synchronized void setVerifyFileDate(boolean verifyFileDate) {
		
		this.verifyFileDate = verifyFileDate;
	}
	
	protected void fireFileCopied(File src, File dest) {
	
		// The clone taken under the lock lets listeners register or unregister during dispatch
		// without disturbing this loop.
		Vector thisList = new Vector();
		
		FileCopiedEvent thisEvent = 
			new FileCopiedEvent(this, src.getAbsolutePath(), 
				dest.getAbsolutePath());
		
		synchronized(this) {
			thisList = (Vector)fileUtilsListeners.clone();
		}
	
		for (int elem=0; elem < thisList.size(); elem++) {
			((FileUtilsListener)thisList.elementAt(elem)).fileCopied(thisEvent);
		}
	}
	
	protected void fireFileDeleted(String src) {
		
		Vector thisList = new Vector();
		FileDeletedEvent thisEvent = new FileDeletedEvent(this, src);
		
		synchronized(this) {
			thisList = (Vector)fileUtilsListeners.clone();
		}
		
		for (int elem=0; elem < thisList.size(); elem++) {
			((FileUtilsListener)thisList.elementAt(elem)).fileDeleted(thisEvent);
		}
	}
	
	protected void fireFileRenamed(String src, String dest) {
		
		Vector thisList = new Vector();
	
		FileRenamedEvent thisEvent =
			new FileRenamedEvent(this, src, dest);
		
		synchronized(this) {
			thisList = (Vector)fileUtilsListeners.clone();
		}
		
		for (int elem=0; elem < thisList.size(); elem++) {
			((FileUtilsListener)thisList.elementAt(elem)).fileRenamed(thisEvent);
		}
	}	
	
	private BufferedInputStream getInputStream(File file) throws IOException {
		
		FileInputStream fin = new FileInputStream(file);
		return new BufferedInputStream(fin);
	}
	
	private BufferedOutputStream getOutputStream(File file) throws IOException {
		
		FileOutputStream fout = new FileOutputStream(file);
		return new BufferedOutputStream(fout);
	}
	
	private static String convertAsterisks(String src) {
	
		// Delimiters are returned as tokens, so "a*b" yields "a", "*", "b" and becomes "a.*b". An
		// empty string has no tokens and comes back unchanged.
		StringTokenizer st = new StringTokenizer(src, "*", true);
		if (st.hasMoreElements()) {
			StringBuffer buffer = new StringBuffer();
		
			while (st.hasMoreTokens()) {
				String str = st.nextToken();
				if (str.equals("*")) {
					buffer.append(".*"); 
				}
				else {
					buffer.append(str);
				}
			}
			return buffer.toString();
		}
		else {
			return src;
		}
	}
	
	private static String convertPeriods(String src) {
	
		// Escapes each period, so "a.txt" becomes "a\.txt"; other regex characters pass through
		// unchanged.
		StringTokenizer st = new StringTokenizer(src, ".", true);
		if (st.hasMoreElements()) {
			StringBuffer buffer = new StringBuffer();
		
			while (st.hasMoreTokens()) {
				String str = st.nextToken();
				if (str.equals(".")) {
					buffer.append("\\."); 
				}
				else {
					buffer.append(str);
				}
			}
			return buffer.toString();
		}
		else {
			return src;
		}
	}
	
	private static String convertRegex(String src) {
		
		// Periods must be escaped first, or the "." inside each ".*" made by convertAsterisks
		// would be escaped too. "*.txt" becomes ".*\.txt".
		return convertAsterisks(convertPeriods(src));
	}
	
	private void copyDirToDir(File src, File dest) throws IOException {
	
		copyDirToDir(src, dest, true);
	}
	
	private void copyFileAttributes(File src, File dest) throws IOException {
	
		dest.setLastModified(src.lastModified());		
	}
	
	private void copyFileToDir(File src, File dir) throws IOException {
	
		File dest = new File(dir, src.getName());
		copyFileToFile(src, dest);
	}
	
	/**
	 * Refuses to overwrite an existing read-only dest, then copies byte by byte, carries over the
	 * lastModified time and notifies listeners.
	 */
	private void copyFileToFile(File src, File dest) throws IOException {
	
		if (dest.exists() && !dest.canWrite()) {
			throw new IOException("Cannot overwrite destination file "+ dest.getAbsolutePath());
		}
		
		BufferedInputStream bin = getInputStream(src);
		BufferedOutputStream bout = getOutputStream(dest);
		int b = -1;
		
		while ((b = bin.read()) != -1) {
			bout.write(b);
		}
		
		bout.flush();
		bout.close();
		bin.close();
		
		copyFileAttributes(src, dest);
		fireFileCopied(src, dest);
	}
	
	private boolean directoryExists(File dir) {
		return (dir.exists() && dir.isDirectory());
	}
	/**
	 * Checks whether a file may be deleted, that is whether it was last
	 * modified at least the given number of days ago.
	 * @param file the file to check
	 * @param days the minimum age in days
	 * @return true if the file's timestamp is not newer than the given number of days ago.
	 */
	private boolean couldBeDeleted(File file, int days) {	
		long lastModified = file.lastModified();
		// create the calendar of the file.		
		Calendar fileCalendar = Calendar.getInstance();
		fileCalendar.setTime(new Date(lastModified));		
		Calendar mostAllowed = Calendar.getInstance();
		// go back the given number of days from now.
		mostAllowed.add(Calendar.DAY_OF_YEAR, -(days));
		// With days 7 the cutoff is now minus 7 days. A file modified 10 days ago is not after the
		// cutoff, so this returns true. With days 0 every file not dated in the future qualifies.
		return !mostAllowed.before(fileCalendar);
	}
}
