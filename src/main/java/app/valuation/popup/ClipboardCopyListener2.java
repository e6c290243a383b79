/*
 * Click handler that puts one stored string on the clipboard and then dismisses its popup window.
 * The popup closes only after the copy has been done.
 */
package app.valuation.popup;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardCopyListener2 implements android.view.View.OnClickListener {
    public final String text;
    public final android.content.Context context;
    public final android.widget.PopupWindow popup;

    public ClipboardCopyListener2(final MessageAdapter renderer, final String text, final android.content.Context context, final android.widget.PopupWindow popup) {
        this.text = text;
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void onClick(final android.view.View view) {
        final ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The string is trimmed before copying, so surrounding spaces and line breaks never reach
        // the clipboard; the text must not be null.
        clipboard.setText(text.trim());
        this.popup.dismiss();
    }
}
