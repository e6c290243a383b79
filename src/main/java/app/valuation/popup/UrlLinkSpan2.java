/*
 * Clickable span for a link, drawn in blue with an underline. On a tap it takes the context from
 * the tapped view and hands it, with the owning adapter and the stored text, to
 * MessageAdapter.handleLinkClick.
 */
package app.valuation.popup;

import android.graphics.Color;

public class UrlLinkSpan2 extends android.text.style.ClickableSpan {
    public final MessageAdapter renderer;
    public final String text;

    public UrlLinkSpan2(final MessageAdapter renderer, final String text) {
        this.renderer = renderer;
        this.text = text;
    }

    @Override
    public void onClick(final android.view.View view) {
        final android.content.Context context = view.getContext();
        MessageAdapter.handleLinkClick(this.renderer, context, this.text);
    }

    @Override
    public void updateDrawState(final android.text.TextPaint drawState) {
        super.updateDrawState(drawState);
        drawState.setColor(Color.BLUE);
        drawState.setUnderlineText(true);
    }
}
