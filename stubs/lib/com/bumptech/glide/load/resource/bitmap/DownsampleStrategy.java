// Replaces Glide's DownsampleStrategy.
package com.bumptech.glide.load.resource.bitmap;

public class DownsampleStrategy {
    /**
     * Markers here; library's compute scaling.
     */
    public static final DownsampleStrategy FIT_CENTER = new DownsampleStrategy(), CENTER_INSIDE = new DownsampleStrategy(),
            CENTER_OUTSIDE = new DownsampleStrategy();

    private DownsampleStrategy() {
    }
}
