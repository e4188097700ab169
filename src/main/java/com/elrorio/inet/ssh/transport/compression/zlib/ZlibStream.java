package com.elrorio.inet.ssh.transport.compression.zlib;

import com.jcraft.jzlib.ZStream;

/**
 * The zlib stream ZlibCompression drives: the buffers, the init calls and deflate/inflate of
 * jzlib's ZStream.
 */
@SuppressWarnings("deprecation")
class ZlibStream extends ZStream {
}
