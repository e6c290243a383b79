// Replaces Glide's ImageHeaderParserUtils.OrientationReader (a = getOrientation).
package d.b.a.l;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface k {
    int a(ImageHeaderParser parser) throws IOException;
}
