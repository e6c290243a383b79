/*
 * Clickable text span that, when tapped, builds a notice and hands it to the AppUtils singleton's
 * sendMessage. The notice takes its title from a string resource, with type 20 and a fixed time
 * string. The span is drawn in blue with no underline.
 */
package app.valuation.popup;

import android.graphics.Color;

import app.model.NoticeInfo;
import app.util.AppUtils;

public class ServiceInfoSpan extends android.text.style.ClickableSpan {
    public final MessageAdapter renderer;

    public ServiceInfoSpan(final MessageAdapter renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(final android.view.View view) {
        NoticeInfo notice = new NoticeInfo();
        notice.title = this.renderer.context.getResources().getString(2131886450);
        notice.type = 20;
        notice.time = "0x000000";
        AppUtils.getInstance().sendMessage(notice);
    }

    @Override
    public void updateDrawState(final android.text.TextPaint drawState) {
        super.updateDrawState(drawState);
        drawState.setColor(Color.BLUE);
        drawState.setUnderlineText(false);
    }
}
