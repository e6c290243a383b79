/*
 * Copies the text of one message row to the clipboard and marks that row as the copied one. The
 * adapter keeps the last copied position and view. On a click at a new position, the old view's
 * text is reset, then the new view is highlighted, the list is refreshed and the popup closes.
 */
package app.valuation.popup;

import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CopyTextClickListener implements android.view.View.OnClickListener {
    public final MessageAdapter renderer;
    public final int position;
    public final android.view.View textView;
    public final android.content.Context context;
    public final android.widget.PopupWindow popup;

    public CopyTextClickListener(final MessageAdapter renderer, final int position, final android.view.View textView, final android.content.Context context, final android.widget.PopupWindow popup) {
        this.renderer = renderer;
        this.position = position;
        this.textView = textView;
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void onClick(final android.view.View view) {
        // A repeat click on the position that is already copied skips the reset, so its highlight
        // is simply applied again.
        if(renderer.copiedPosition!=position){
            TextView lastCopiedView = renderer.copiedView;
            if(lastCopiedView!=null){
                String copyText = lastCopiedView.getText().toString();
                SpannableStringBuilder spanString = new SpannableStringBuilder(copyText);
                BackgroundColorSpan background = new BackgroundColorSpan(2131099912);
                spanString.setSpan(background, 0, copyText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Setting the plain string drops every span on the earlier view, which removes its
                // highlight.
                renderer.copiedView.setText(copyText);
            }

        }
        // The stored view is cast to TextView, so it must be one.
        String copyText = ((TextView)textView).getText().toString();
        SpannableStringBuilder spanString = new SpannableStringBuilder(copyText);
        // 设置高亮显示
        ForegroundColorSpan highlight = new ForegroundColorSpan(context.getResources().getColor(2131099898));        spanString.setSpan(highlight, 0, copyText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        ((TextView)textView).setText(spanString);
        // The view shows the full text in the highlight colour, while the clipboard gets it
        // trimmed; for example, " hi " is shown as it is but copied as "hi".
        clipboard.setText(copyText.trim());

        // copiedPosition and copiedView let the next click clear this highlight. They must be set
        // before the list is refreshed.
        renderer.copiedPosition = position;
        renderer.copiedView = (TextView) textView;
        renderer.notifyDataSetChanged();
        popup.dismiss();
    }
}
