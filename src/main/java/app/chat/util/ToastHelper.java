/*
 * Shows short centered toasts through one reused Toast object. The first call creates and shows
 * it, a call with new text swaps the text and shows it again, and a call repeating the last text
 * shows it again only when the clock has moved since lastShownAt. lastText is set only on a text
 * change, so the second call always takes the new-text path.
 */
package app.chat.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {
    public Toast toast = null;
    public String lastText;
    public long lastShownAt = 0;
    public long currentTime = 0;

    public void show(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 40);
            toast.show();
            lastShownAt = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            if (text.equals(lastText)) {
                if (currentTime - lastShownAt > 0) {
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 40);
                    toast.show();
                }
            } else {
                lastText = text;
                toast.setText(text);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 40);
                toast.show();
            }
        }
        lastShownAt = currentTime;
    }
}
