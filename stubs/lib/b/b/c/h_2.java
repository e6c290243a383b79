// Replaces androidx.appcompat.app.AppCompatActivity (B = getSupportActionBar), on the framework's action bar.
package b.b.c;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

public class h_2 extends FragmentActivity {
    public h_2() {
    }

    /** null when the theme gives no action bar */
    public ActionBar B() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
