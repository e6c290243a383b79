/*
 * Common contract for the connection classes: an input stream for reading, byte-array and
 * ByteBuffer writes, and close from Closeable.
 */
package net.valroza;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public interface SocketStream extends Closeable {

    InputStream getInputStream() throws IOException;

    /** 写入数据到输出流中 */
    void write(byte[] buf) throws IOException;

    /** 写入数据到输出流中 */
    void write(ByteBuffer buf) throws IOException;
}
