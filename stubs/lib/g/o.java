// Replaces okhttp3.FormBody; hands on to OkHttp 3.14.9.
package g;

import java.util.ArrayList;

import okhttp3.FormBody;

public class o extends b0.Wrapped {
    public o(ArrayList<String> encodedNames, ArrayList<String> encodedValues) {
        super(t.b("application/x-www-form-urlencoded"), form(encodedNames, encodedValues));
    }

    private static FormBody form(ArrayList<String> names, ArrayList<String> values) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < names.size(); i++) {
            builder.addEncoded(names.get(i), values.get(i));
        }
        return builder.build();
    }
}
