/*
 * Clickable span that holds a link text. A tap passes the adapter, the tapped view's context and
 * the text to MessageAdapter.handleLinkClick. The span is drawn in blue and underlined.
 */
package app.valuation.popup;

import android.graphics.Color;

public class UrlLinkSpan extends android.text.style.ClickableSpan {
    public final MessageAdapter renderer;
    public final String text;

    public UrlLinkSpan(final MessageAdapter renderer, final String text) {
        this.renderer = renderer;
        this.text = text;
    }

    @Override
    public void onClick(final android.view.View view) {
        MessageAdapter.handleLinkClick(this.renderer, view.getContext(), this.text);
    }

    @Override
    public void updateDrawState(final android.text.TextPaint drawState) {
        super.updateDrawState(drawState);
        drawState.setColor(Color.BLUE);
        drawState.setUnderlineText(true);
    }
}
