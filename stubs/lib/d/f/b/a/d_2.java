// Stand-in for the Xiaomi MiPush service client: no vendor push here, so it never uses the vendor's service.
package d.f.b.a;

import android.content.Context;

public class d_2 {
    public static d_2 c;
    /** whether the vendor's system service is used */
    public boolean a;
    public Context b;

    public d_2(Context context) {
        b = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }
}
