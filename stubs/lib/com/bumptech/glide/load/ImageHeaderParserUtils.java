// Replaces Glide's ImageHeaderParserUtils readers: each tries one parser on a marked stream, which is then reset.
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;

public final class ImageHeaderParserUtils {

    public interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }

    /** The reader of getOrientation. */
    public static class StreamOrientationReader implements OrientationReader {
        private final InputStream in;
        private final ArrayPool byteArrayPool;

        public StreamOrientationReader(InputStream in, ArrayPool byteArrayPool) {
            this.in = in;
            this.byteArrayPool = byteArrayPool;
        }

        @Override
        public int getOrientation(ImageHeaderParser parser) throws IOException {
            try {
                return parser.getOrientation(in, byteArrayPool);
            } finally {
                // The reset needs a mark already set on the stream. Nothing here wraps or marks
                // the stream, unlike the library's entry points, which do.
                in.reset();
            }
        }
    }

    /** The reader of getType. */
    public static class StreamTypeReader implements TypeReader {
        private final InputStream in;

        public StreamTypeReader(InputStream in) {
            this.in = in;
        }

        @Override
        public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
                return parser.getType(in);
            } finally {
                in.reset();
            }
        }
    }
}
