// Replaces the file body of okhttp3.RequestBody.create(MediaType, File); hands on to OkHttp 3.14.9.
package g;

import java.io.File;

import okhttp3.RequestBody;

public class a0 extends b0.Wrapped {
    public a0(t type, File file) {
        super(type, RequestBody.create(type == null ? null : type.type, file));
    }
}
