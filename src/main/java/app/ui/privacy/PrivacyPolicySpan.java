/*
 * Clickable span over the second name in the consent message; a tap opens a fixed web page through
 * AppUtils.openUrl, and the span is drawn in a resource color and underlined.
 */
package app.ui.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.util.AppUtils;

public class PrivacyPolicySpan extends ClickableSpan {
    public final Context context;

    public PrivacyPolicySpan(PrivacyPolicyDialog dialog, Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Any failure to open the page is printed and logged, then swallowed, so a failed tap
        // leaves only a log entry.
        try {
            AppUtils.openUrl(context, "http://www.vendor.example/privacy/p2.html");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrivatePolicyDialog", e.getMessage());
        }
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the standard link styling; the color is then replaced with the resource
        // color, and underlining is forced on.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(2131099682));
        ds.setUnderlineText(true);
    }
}
