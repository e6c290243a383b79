// Replaces Glide's ImageHeaderParser: reads an image's type and EXIF orientation from its header.
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;

public interface ImageHeaderParser {
    enum ImageType {
        UNKNOWN
    }

    ImageType getType(InputStream in) throws IOException;

    int getOrientation(InputStream in, d.b.a.l.u.c0.b_2 byteArrayPool) throws IOException;
}
