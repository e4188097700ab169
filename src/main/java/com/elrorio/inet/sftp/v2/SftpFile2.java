/*
 * Represents a remote file for protocol-v2 clients; constructors pass through to the base file
 * class, and renaming goes through SftpClient2, whose request's outcome decides whether this
 * object's stored path changes.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

public class SftpFile2 extends SftpFile {


    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    public SftpFile2(SftpFile2 parent, String child, SftpClient2 client) {
        super(parent, child, client);
    }

    protected SftpFile2(SftpFile2 parent, String child, SftpFileAttributes attrs, SftpClient2 client) {
        super(parent, child, attrs, client);
    }

    public void renameTo(JFile dest) throws SftpException {
        Assert.notNull(dest);
        Assert.isTrue(dest instanceof SftpFile, "bad file type");
        String newPath = dest.getPath();
        ((SftpClient2) client).rename(path, newPath);
        // Reached only when rename returns without throwing, so a rejected rename leaves the old
        // path in place.
        path = newPath;
    }
}
