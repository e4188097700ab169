package com.elrorio.inet.ssh.types;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * The encodings RFC 4251 section 5 gives as examples, which the exchange hash depends on.
 */
class WireTypesTest {

    private static byte[] mpint(long value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshMpint.writeBigIntegerTo(BigInteger.valueOf(value), out);
        assertEquals(BigInteger.valueOf(value), SshMpint.readBigIntegerFrom(new ByteArrayInputStream(out.toByteArray())));
        return out.toByteArray();
    }

    @Test
    void mpintIsMinimalTwosComplementAndZeroIsEmpty() throws Exception {
        assertArrayEquals(new byte[]{0, 0, 0, 0}, mpint(0));
        assertArrayEquals(new byte[]{0, 0, 0, 2, 0, (byte) 0x80}, mpint(0x80));
        assertArrayEquals(new byte[]{0, 0, 0, 2, (byte) 0xed, (byte) 0xcc}, mpint(-0x1234));
    }

    @Test
    void uint32AndNameList() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[]{(byte) 0xff, 0, 0, 1, 0, 0, 0, 0});
        assertEquals(0xff000001L, SshUint32.readLongFrom(in));
        assertEquals(0, SshNameList.readNamesFrom(in).length);
        assertEquals(new SshUint32(3L), new SshUint32(3));
        assertEquals(new SshUint32(3L).hashCode(), new SshUint32(3).hashCode());

        SshNameList client = new SshNameList(new String[]{"a", "b", "c"});
        assertEquals("b", client.getFirstCommonNameFrom(new SshNameList(new String[]{"c", "b"})));
        assertThrows(NoSuchElementException.class, () -> client.getFirstCommonNameFrom(new SshNameList(new String[]{"d"})));
    }
}
