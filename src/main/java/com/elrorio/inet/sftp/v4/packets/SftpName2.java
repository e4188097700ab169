/*
 * Reads and writes one entry of a name list as a raw file-name string followed by an attribute
 * block. The name stays as bytes, so no charset is applied on read. readFrom and writeTo handle
 * the two fields in the same order.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpName2 extends SftpName {

    public static SftpName readFrom(InputStream in, String msgEncoding) throws IOException {
        Assert.notNull(in);
        byte[] fileName = SshString.readValue(in);
        SftpFileAttributes2 attrs = (SftpFileAttributes2) SftpFileAttributes2.readFrom(in, msgEncoding);
        return new SftpName2(fileName, attrs);
    }


    public SftpName2(byte[] fileName, SftpFileAttributes2 attrs) {
        // The same byte array is passed for both name arguments of the superclass.
        super(fileName, fileName, attrs);
    }

    public void writeTo(OutputStream out, String msgEncoding) throws IOException {
        Assert.notNull(out);
        SshString.writeValue(fileName, out);
        attrs.writeTo(out, msgEncoding);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The name is decoded as UTF-8 here whatever msgEncoding the packet was read with.
        buf.append("file name: ").append(getFileName("UTF-8"));
        buf.append(", attributes: ").append(attrs);
        return buf.toString();
    }

}
