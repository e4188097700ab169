/*
 * Represents one remote path on an SFTP server as a JFile, sending metadata and directory requests
 * to the SftpClient it was built with. Attributes are loaded lazily through lstat, falling back to
 * stat, and cached in attrs. A setter writes the cached set back with setStat and reloads it.
 * Children built from a directory listing get the attributes that came with the listing, so they
 * need no further request. Many attribute queries and operations simply throw SftpException.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.WildcardFileFilter;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class SftpFile implements JFile {
	protected static final char PATH_SEPARATOR = '/';

	protected static final String CURRENT_DIR = ".";
	protected static final String PARENT_DIR = "..";

	/**
	 * Set only by the parent-and-child constructors; getParentFile uses it before falling back to
	 * cutting the path.
	 */
	protected SftpFile parent = null;
	protected String path = null;
	/**
	 * Null until ensureAttributesInit loads it, or preset from a listing entry; the getters read
	 * this copy, so server-side changes are not seen until it is reloaded.
	 */
	protected SftpFileAttributes attrs = null;

	protected final SftpClient client;

	/**
	 * The path is stored exactly as given, with no normalising; initAbsolutePath is a subclass
	 * hook that does nothing here.
	 */
	public SftpFile(String path, SftpClient client) {
		Assert.notNull(path);
		Assert.notNull(client);
		this.path = path;
		this.client = client;
		initAbsolutePath();
	}

	/**
	 * Passes null attributes so they load on first use, then runs the path hook, which the
	 * protected constructor alone does not call.
	 */
	public SftpFile(SftpFile parent, String child, SftpClient client) {
		this(parent, child, null, client);
		initAbsolutePath();
	}

	/**
	 * Used for listing entries, which already carry attributes. The child is joined with at most
	 * one separator: parent "/" and child "a" give "/a", parent "/home" gives "/home/a".
	 */
	protected SftpFile(SftpFile parent, String child, SftpFileAttributes attrs, SftpClient client) {
		Assert.notNull(parent);
		Assert.notNull(child);
		Assert.notNull(client);
		this.parent = parent;

		String parentPath = parent.getPath();
		this.path = parentPath + (parentPath.endsWith(String.valueOf(PATH_SEPARATOR)) ? child : PATH_SEPARATOR + child);
		this.attrs = attrs;
		this.client = client;
	}

	/**
	 * Returns the text after the last separator, or the whole path when there is none; a path
	 * ending in "/" gives an empty name.
	 */
	public String getFilename() {
		String pathStr = getPath();
		int pos = pathStr.lastIndexOf(PATH_SEPARATOR);
		return ((pos >= 0) ? pathStr.substring(pos + 1) : pathStr);
	}

	public String getPath() {
		return path;
	}

	public JFile getParentFile() {
		if (parent != null) {
			return parent;
		}

		// With no parent object, the parent is cut from the path: "/home/a" gives "/home", "/a"
		// gives "/", and a path with no separator gives ".".
		String pathStr = getPath();
		int pos = pathStr.lastIndexOf(PATH_SEPARATOR);
		String parentPath = ((pos > 0) ? pathStr.substring(0, pos) : (pos == 0) ? String.valueOf(PATH_SEPARATOR) : CURRENT_DIR);
		return client.getFile(parentPath);
	}

	public JFileType getType() throws SftpException {
		return getPermissions().getType();
	}

	/**
	 * getType reads the lstat-first attributes, so a link shows as SYMBOLIC and its target is then
	 * checked with a separate stat request.
	 */
	public boolean isDirectory() throws SftpException {
		if (getType() == JFileType.DIRECTORY) {
			return true;
		} else if (getType() == JFileType.SYMBOLIC) {
			// A symbolic link counts as a directory when its target is one; a dangling link does not.
			try {
				return client.stat(path).getPermissions().getType() == JFileType.DIRECTORY;
			} catch (RequestException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	public long getFilesize() throws SftpException {
		ensureAttributesInit();
		return attrs.getSize();
	}

	public String getOwner() throws SftpException {
		ensureAttributesInit();
		// Owner and group are the numeric ids as decimal text.
		return Integer.toString(attrs.getUid());
	}

	/**
	 * uid must be decimal text, or Integer.parseInt throws NumberFormatException; the whole cached
	 * attribute set is sent back, not only the id.
	 */
	public void setOwner(String uid) throws SftpException {
		Assert.notNull(uid);
		ensureAttributesInit();
		attrs.setUid(Integer.parseInt(uid));
		setAttributes();
	}

	public String getGroup() throws SftpException {
		ensureAttributesInit();
		return Integer.toString(attrs.getGid());
	}

	public void setGroup(String gid) throws SftpException {
		Assert.notNull(gid);
		ensureAttributesInit();
		attrs.setGid(Integer.parseInt(gid));
		setAttributes();
	}

	public JFilePermissions getPermissions() throws SftpException {
		ensureAttributesInit();
		return attrs.getPermissions();
	}

	public String getPermission() throws SftpException {
		return getPermissions().toString();
	}

	public void setPermissions(JFilePermissions permissions) throws SftpException {
		Assert.notNull(permissions);
		ensureAttributesInit();
		attrs.setPermissions(permissions);
		setAttributes();
	}

	public long getAccessTime() throws SftpException {
		ensureAttributesInit();
		return attrs.getAtime();
	}

	public long getAccessTimeNsec() throws SftpException {
		throw new SftpException("not present");
	}

	public long getCreationTime() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public long getCreationTimeNsec() throws SftpException {
		throw new SftpException("not present");
	}

	public long getModificationTime() throws SftpException {
		ensureAttributesInit();
		return attrs.getMtime();
	}

	public long getModificationTimeNsec() throws SftpException {
		throw new SftpException("not present");
	}

	/**
	 * Modification time is held in seconds; multiplying by 1000 gives the milliseconds Date
	 * expects, so 1 becomes 1000.
	 */
	public Date getDate() throws SftpException {
		return new Date(getModificationTime() * 1000L);
	}

	/**
	 * Returns the milliseconds value as decimal text, not a formatted time.
	 */
	public String getTime() throws SftpException {
		return Long.toString(getDate().getTime());
	}

	public JAcl[] getAcl() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public void setAcl(JAcl[] acls) throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isReadOnly() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isSystem() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isHidden() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isCaseInsensitive() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isArchive() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public void setArchive(boolean archive) throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isEncrypted() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isCompressed() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isSparse() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isAppendOnly() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isImmutable() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public void setImmutable(boolean immutable) throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public boolean isSync() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public void setSync(boolean sync) throws SftpException {
		throw new SftpException("unsupported operation");
	}

	/**
	 * Reloads attributes on every call, unlike the cached getters; a failed request means absent,
	 * and any other SftpException propagates.
	 */
	public boolean exists() throws SftpException {
		try {
			initAttributes();
		} catch (RequestException e) {
			return false;
		}

		return true;
	}

	/**
	 * Opening and closing an output stream creates the file empty; an IOException keeps only its
	 * message in the SftpException.
	 */
	public void createNewFile() throws SftpException {
		if (exists()) {
			return;
		}

		try {
			JFileOutputStream out = new JFileOutputStream(this);
			out.close();
			initAbsolutePath();
		} catch (IOException e) {
			throw new SftpException(e.getMessage());
		}
	}

	public void createNewDirectory() throws SftpException {
		if (exists()) {
			return;
		}

		// Empty attributes leave the new directory's modes to the server.
		client.mkdir(path, new SftpFileAttributes());
		initAbsolutePath();
	}

	public void createNewLink(JFile target) throws SftpException {
		throw new SftpException("unsupported operation");
	}

	public void renameTo(JFile dest) throws SftpException {
		Assert.notNull(dest);
		throw new SftpException("unsupported operation");
	}

	/**
	 * Does nothing for a missing path; exists has just reloaded the attributes, so getType below
	 * sees fresh values.
	 */
	public void delete() throws SftpException {
		if (!exists()) {
			return;
		}

		// A link is removed itself, even when it points to a directory.
		if (getType() == JFileType.DIRECTORY) {
			client.rmdir(path);
		} else {
			client.remove(path);
		}
	}

	/**
	 * Contents are removed before the directory itself; children use the attributes that came with
	 * the listing. Links are removed, never followed.
	 */
	public void deleteRecursive() throws SftpException {
		// Recursion depth follows the directory depth, and each level opens and closes its own
		// directory handle in listFiles.
		if (getType() != JFileType.DIRECTORY) {
			delete();
		} else {
			JFile[] files = listFiles();
			for (int i = 0; i < files.length; i++) {
				SftpFile file = (SftpFile)files[i];
				if (file.getType() == JFileType.DIRECTORY) {
					file.deleteRecursive();
				} else {
					file.delete();
				}
			}

			delete();
		}
	}

	public JFile[] listFiles() throws SftpException {
		// Lists through a "*" wildcard filter; "." and ".." are still dropped by convertToFiles.
		return listFiles(new WildcardFileFilter("*"));
	}

	public JFile[] listFiles(JFileFilter filter) throws SftpException {
		Assert.notNull(filter);

		// readdir is called until it returns null, gathering every batch before filtering; the
		// handle is closed in finally even if reading or filtering fails.
		byte[] handle = client.opendir(path);
		try {

			List entries = new LinkedList();
			SftpName[] names;
			while ((names = client.readdir(handle)) != null) {
				entries.addAll(Arrays.asList(names));
			}

			entries = convertToFiles(entries, filter);
			return (JFile[])entries.toArray(new JFile[entries.size()]);
		} finally {
			client.close(handle);
		}
	}

	public JFile getLinkTarget() throws SftpException {
		throw new SftpException("unsupported operation");
	}

	/**
	 * Each call opens a new server handle, which the caller must close on the returned file.
	 */
	public JRandomAccessFile getRandomAccessFile(JFileOpenFlags openFlags, JAcl.Mask accessType) throws SftpException {
		Assert.notNull(openFlags);
		Assert.notNull(accessType);
		return new SftpRandomAccessFile(this, openFlags, accessType);
	}

	public JFileSystem getFileSystem() {
		return client;
	}

	/**
	 * Builds a listing-style line: permissions, owner, group, size and a GMT date, then the name.
	 * A failure stops the fields early, but finally still appends the name, so an unreachable file
	 * gives just its name.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		try {
			buf.append(getPermission()).append(' ');
			buf.append(getOwner()).append(' ');
			buf.append(getGroup()).append(' ');
			buf.append(getFilesize()).append(' ');

			SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy kk:mm");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			buf.append(format.format(getDate())).append(' ');
		} catch (Exception e) {
			// ignore
		} finally {
			buf.append(getFilename());
		}

		return buf.toString();
	}

	/**
	 * Called after the public constructors and after createNewFile or createNewDirectory.
	 */
	protected void initAbsolutePath() {
		// by default this does nothing
	}

	protected void ensureAttributesInit() throws SftpException {
		if (attrs == null) {
			initAttributes();
		}
	}

	/**
	 * lstat describes a link itself rather than its target. Only a status reply triggers the stat
	 * retry, and a failure there reaches the caller.
	 */
	protected void initAttributes() throws SftpException {
		try {
			// attempt with lstat first
			attrs = client.lstat(path);
		} catch (RequestException e) {
			if (e.getResponse() instanceof SshFxpStatus) {
				// fall back to stat
				attrs = client.stat(path);
			}
		}
	}

	/**
	 * Sends the whole cached set, then reloads it so the cache holds what the server kept.
	 */
	protected void setAttributes() throws SftpException {
		client.setStat(path, attrs);
		initAttributes();
	}

	/**
	 * Names are decoded with the client's charset and built through client.getFile with their
	 * listing attributes. "." and ".." are skipped before the filter sees them, so no filter can
	 * include them.
	 */
	protected List convertToFiles(List entries, JFileFilter filter) {
		List files = new ArrayList();
		SftpName entry;
		for (Iterator i = entries.iterator(); i.hasNext(); ) {
			entry = (SftpName)i.next();
			JFile file = client.getFile(this, entry.getFileName(client.getCharset()), entry.getAttrs());
			if (file.getFilename().equals(CURRENT_DIR) || file.getFilename().equals(PARENT_DIR)) {
				continue;
			}

			if (filter.accepts(file)) {
				files.add(file);
			}
		}

		return files;
	}
}
