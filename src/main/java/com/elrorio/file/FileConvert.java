package com.elrorio.file;

import com.elrorio.util.LineReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Utility class to convert a file from one line delimiter 
 * format to another.  Supports DOS, Mac and Unix line delimiters.
 */
public class FileConvert {
	
	/**
	 * Character sequence used by Microsoft operating systems
	 * to denote the end of a line.
	 */
	private final static String MSDOS = "\r\n";
	
	/**
	 * Character sequence used by Unix and Unix like operating systems
	 * to denote the end of a line.
	 */	
	private final static String UNIX = "\n";
	
	/**
	 * Character sequence used by Macintosh operating systems
	 * to denote the end of a line.
	 */	
	private final static String MAC = "\r";
	
	private String characterEncoding;
	
	/**
	 * Listeners are notified after each conversion. Registration and removal synchronize on this
	 * instance.
	 */
	private Vector fileConvertListeners = new Vector();
	
	/**
	 * Creates a new FileConvert instance
	 */
	public FileConvert() {}

	/**
	 * Creates a new FileConvert instance with a user-defined character encoding
	 * @param characterEncoding
	 */
	public FileConvert(String characterEncoding) {
		
		this.characterEncoding = characterEncoding;
	}
	
	/**
	 * Registers a FileConvertListener that is notified everytime a file is converted.
	 *
	 * @param listener
	 */
	public synchronized void addFileConvertListener(FileConvertListener listener) {
		
		fileConvertListeners.addElement(listener);	
	}
	
	/**
	 * Removes a previously registered file convert listener.
	 *
	 * @param listener
	 * @see com.elrorio.file.FileConvert#addFileConvertListener  
	 */
	public synchronized void removeFileConvertListener(FileConvertListener listener) {
		
		fileConvertListeners.removeElement(listener);			
	}
	
	/**
	 * Converts the source file's DOS specific line delimiters into UNIX specific delimiters
	 * writes the output to the destination file.
	 * @param input the source file
	 * @param output the destination file
	 * @throws IOException
	 */
	public void dosToUnix(File input, File output) throws IOException {
		
		convert(input, MSDOS, output, UNIX);
	}
	
	/**
	 * Converts the source file's DOS specific line delimiters into UNIX specific delimiters
	 * writes the output to the same file.
	 * @param input the source file
	 * @throws IOException
	 */
	public void dosToUnix(File input) throws IOException {
		
		convert(input, MSDOS, input, UNIX);
	}
	
	/**
	 * Converts the source file's DOS specific line delimiters into Mac specific delimiters
	 * writes the output to the destination file.
	 * @param input the source file
	 * @param output the destination file
	 * @throws IOException
	 */
	public void dosToMac(File input, File output) throws IOException {
		
		convert(input, MSDOS, output, MAC);
	}
	
	/**
	 * Converts the source file's DOS specific line delimiters into Mac specific delimiters
	 * writes the output to the same file.
	 * @param input the source/destination file
	 * @throws IOException
	 */
	public void dosToMac(File input) throws IOException {
		
		convert(input, MSDOS, input, MAC);
	}
	
	/**
	 * Converts the source file's UNIX specific line delimiters into DOS specific delimiters
	 * writes the output to the destination file.
	 * @param input the source file
	 * @param output the destination file
	 * @throws IOException
	 */
	public void unixToDos(File input, File output) throws IOException {
		
		convert(input, UNIX, output, MSDOS);		
	}
	
	/**
	 * Converts the source file's UNIX specific line delimiters into DOS specific delimiters
	 * writes the output to the same file.
	 * @param input the source/destination file
	 * @throws IOException
	 */
	public void unixToDos(File input) throws IOException {
		
		convert(input, UNIX, input, MSDOS);		
	}
	
	/**
	 * Converts the source file's UNIX specific line delimiters into MAC specific delimiters
	 * writes the output to the destination file.
	 * @param input the source file
	 * @param output the destination file
	 * @throws IOException
	 */
	public void unixToMac(File input, File output) throws IOException {
		
		convert(input, UNIX, output, MAC);
	}
	
	/**
	 * Converts the source file's UNIX specific line delimiters into MAC specific delimiters
	 * writes the output to the same file.
	 * @param input the source/destination file
	 * @throws IOException
	 */
	public void unixToMac(File input) throws IOException {
		
		convert(input, UNIX, input, MAC);
	}	
	
	/**
	 * Converts the source file's MAC specific line delimiters into DOS specific delimiters
	 * writes the output to the destination file.
	 * @param input the source file
	 * @param output the destination file
	 * @throws IOException
	 */
	public void macToDos(File input, File output) throws IOException {
		
		convert(input, MAC, output, MSDOS);	
	}
	
	/**
	 * Converts the source file's MAC specific line delimiters into DOS specific delimiters
	 * writes the output to the same file.
	 * @param input the source/destination file
	 * @throws IOException
	 */
	public void macToDos(File input) throws IOException {
		
		convert(input, MAC, input, MSDOS);	
	}	
	
	/**
	 * Converts the source file's MAC specific line delimiters into UNIX specific delimiters
	 * writes the output to the destination file.
	 * @param input the source file
	 * @param output the destination file
	 * @throws IOException
	 */
	public void macToUnix(File input, File output) throws IOException {
		
		convert(input, MAC, output, UNIX);	
	}
	
	/**
	 * Converts the source file's MAC specific line delimiters into UNIX specific delimiters
	 * writes the output to the same file.
	 * @param input the source/destination file
	 * @throws IOException
	 */
	public void macToUnix(File input) throws IOException {
		
		convert(input, MAC, input, UNIX);	
	}		
	
	/**
	 * Converts the source file's specified line delimiters into specified output line delimiters
	 * writes the output to the destination file.
	 * @param input the source file
	 * @param inputTerminator the specific source line delimiter
	 * @param output the destination file 
	 * @param outputTerminator the specific destination line delimiter
	 * @throws IOException
	 */
	public void convert(File input, String inputTerminator, File output, String outputTerminator) 
		throws IOException {

		// When input and output are the same file, output goes to a temporary file that is later
		// moved over the original. Opening a FileOutputStream on the input would truncate it
		// before it is read.
		File outFile = null;
		boolean inputEqualsOutput = false;
		
		if (input.equals(output)) {
			inputEqualsOutput = true;
			// createTempFile needs a prefix of at least three characters. A millisecond timestamp
			// is always that long.
			outFile = File.createTempFile(Long.toString(System.currentTimeMillis()), ".tmp");			
		}
		else {
			outFile = output;
		}
		
		FileInputStream fin = new FileInputStream(input);
		FileOutputStream fout = new FileOutputStream(outFile);
		BufferedWriter writer = new BufferedWriter(characterEncoding != null
			? new OutputStreamWriter(fout, characterEncoding) : new OutputStreamWriter(fout));
		// The reader splits lines on the inputTerminator sequence, and the converted lines are
		// written out with outputTerminator.
		LineReader reader = new LineReader(fin, inputTerminator.toCharArray());
		
		String line = null;
		
		while ((line = reader.readLine(characterEncoding)) != null) {
		
			writer.write(line);	
			
			// A terminator is written only where the reader found one. This keeps a last line that
			// has no delimiter without one, so "a\r\nb" converted DOS to Unix becomes "a\nb".
			if (reader.hasDelimiter()) { 
				writer.write(outputTerminator);
			}
		}
		
		// All streams are closed before the move so that the temporary file is complete when it is
		// copied.
		writer.flush();
		writer.close();
		fin.close();
		fout.close();
		
		if (inputEqualsOutput) {
			FileUtils utils = new FileUtils();
			// move copies the temporary file onto output and then deletes it.
			utils.move(outFile, output);
		}
		
		fireFileConverted(input, output);
	}
	
	/**
	 * Listeners are called on a copy taken under the lock. A listener can then add or remove
	 * listeners without disturbing this round, and no lock is held during the callbacks.
	 */
	protected void fireFileConverted(File input, File output) {
		
		Vector thisList = new Vector();
		FileConvertedEvent thisEvent = new FileConvertedEvent(this, input, output);
		
		synchronized(this) {
			thisList = (Vector)fileConvertListeners.clone();
		}
		
		for (int i=0; i < thisList.size(); i++) {
			FileConvertListener listener = (FileConvertListener)thisList.elementAt(i);
			listener.fileConverted(thisEvent);
		}
	}
	
	public String getCharacterEncoding() {
		return characterEncoding;
	}
	
	public void setCharacterEncoding(String characterEncoding) {
		this.characterEncoding = characterEncoding;
	}
	
	/**
	 * Source and destination are the same path, so this converts the file in place through a
	 * temporary file.
	 */
	public static void main(String[] args) {
		
		try {
			File source = new File("c:/tmp/test2.txt");
			File dest = new File("c:/tmp/test2.txt");
		
			FileConvert fc = new FileConvert();
			fc.dosToUnix(source, dest);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
