package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;
import com.elrorio.util.Assert;

public class SftpFile3 extends SftpFile2 {


    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    public SftpFile3(SftpFile3 parent, String child, SftpClient3 client) {
        super(parent, child, client);
    }

    protected SftpFile3(SftpFile3 parent, String child, SftpFileAttributes attrs, SftpClient3 client) {
        super(parent, child, attrs, client);
    }

    /**
     * Returns the target location of this link.
     *
     * @return the target location of this link.
     * @throws SftpException server error.
     */
    public JFile getLinkTarget() throws SftpException {
        // Fails with RequestException if the server returns a status or no names. The returned
        // string is wrapped as a file with no existence check.
        String name = ((SftpClient3) client).readLink(path);
        return client.getFile(name);
    }

    /**
     * Creates a new link at this file's path pointing to the target file.
     * Does nothing if this file already exists.
     *
     * @param target target file.
     * @throws SftpException server error.
     */
    public void createNewLink(JFile target) throws SftpException {
        Assert.notNull(target);
        createNewLink(target.getPath());
    }

    /**
     * Creates a new link at this file's path pointing to the target path.
     * Does nothing if this file already exists.
     *
     * @param target target path.
     * @throws SftpException server error.
     */
    public void createNewLink(String target) throws SftpException {
        Assert.notNull(target);
        // Anything already at this path, link or not, makes this a silent no-op, with no request
        // sent.
        if (exists()) {
            return;
        }
        ((SftpClient3) client).symlink(path, target);
        // Runs only after symlink succeeds, so a failed request leaves the absolute path
        // untouched.
        initAbsolutePath();
    }

}
