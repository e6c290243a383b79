// Replaces Glide's ArrayPool (only passed along here).
package com.bumptech.glide.load.engine.bitmap_recycle;

public interface ArrayPool {
}
