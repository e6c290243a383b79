// Replaces okhttp3.MultipartBody and its Builder; hands on to OkHttp 3.14.9.
package g;

import okhttp3.MultipartBody;

public class u {

    public static class a_2 {
        final MultipartBody.Builder builder = new MultipartBody.Builder();

        /** addFormDataPart */
        public a_2 a(String name, String fileName, b0 body) {
            builder.addFormDataPart(name, fileName, body.body());
            return this;
        }
    }
}
