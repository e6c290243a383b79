/*
 * Holds one private SharedPreferences file, opened by name, and writes string values to it; with a
 * null context, prefs and editor stay null.
 */
package app.chat3;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public Context context = null;
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor = null;

    public PrefsHelper(Context context, String name) {
        this.context = context;
        if (this.context == null)
            return;
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /**
     * Takes a new editor on each call and commits synchronously; a null value is stored as an
     * empty string.
     */
    public void saveString(String key, String value) {
        this.editor = this.prefs.edit();
        this.editor.putString(key, value == null ? "" : value);
        this.editor.commit();
    }
}
