// Replaces androidx.appcompat.app.AppCompatActivity, on the framework's action bar.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public AppCompatActivity() {
    }

    /** null when the theme gives no action bar */
    public ActionBar getSupportActionBar() {
        // New wrapper per call; AppCompat returns one kept instance.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
