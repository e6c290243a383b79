/*
 * Clickable text span that marks the adapter's session as having history, then opens
 * LeaveMsgActivity from the adapter's context. It is drawn in blue with no underline.
 */
package app.valuation.popup;

import android.graphics.Color;

import cn.xiaoneng.activity.LeaveMsgActivity;

public class LeaveMessageSpan extends android.text.style.ClickableSpan {
    public final MessageAdapter renderer;

    public LeaveMessageSpan(final MessageAdapter renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(final android.view.View view) {
        // The flag is set before the activity starts, so it is already true when the new screen is
        // launched.
        this.renderer.session.hasHistory = true;
        final android.content.Intent leaveIntent = new android.content.Intent(
                this.renderer.context,
                LeaveMsgActivity.class
        );
        this.renderer.context.startActivity(leaveIntent);
    }

    @Override
    public void updateDrawState(final android.text.TextPaint drawState) {
        super.updateDrawState(drawState);
        drawState.setColor(Color.BLUE);
        drawState.setUnderlineText(false);
    }
}
