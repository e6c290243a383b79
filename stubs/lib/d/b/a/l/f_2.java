// Replaces the TypeReader of ImageHeaderParserUtils.getType: each parser reads from the mark, which is then restored.
package d.b.a.l;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

public class f_2 implements l {
    private final InputStream in;

    public f_2(InputStream in) {
        this.in = in;
    }

    @Override
    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
        try {
            return parser.getType(in);
        } finally {
            in.reset();
        }
    }
}
