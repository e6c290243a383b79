// Replaces Glide's ImageHeaderParserUtils.TypeReader (a = getType).
package d.b.a.l;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface l {
    ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
}
