// Replaces Glide's ImageHeaderParser: reads an image's type and EXIF orientation from its header.
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;

public interface ImageHeaderParser {
    enum ImageType {
        /**
         * Only UNKNOWN exists here, unlike the library, which also has JPEG, PNG, GIF, WEBP and
         * other types.
         */
        UNKNOWN
    }

    ImageType getType(InputStream in) throws IOException;

    int getOrientation(InputStream in, ArrayPool byteArrayPool) throws IOException;
}
