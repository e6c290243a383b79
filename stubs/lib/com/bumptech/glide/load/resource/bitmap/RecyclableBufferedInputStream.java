// Replaces Glide's RecyclableBufferedInputStream: a buffered stream that supports mark and reset (no pooled buffers here).
package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class RecyclableBufferedInputStream extends BufferedInputStream {
    /**
     * byteArrayPool is ignored here; Glide's stream takes its buffer from that pool.
     */
    public RecyclableBufferedInputStream(InputStream in, ArrayPool byteArrayPool) {
        super(in, 64 * 1024);
    }
}
