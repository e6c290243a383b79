/*
 * Builds, but does not show, the consent dialog. It inflates a custom layout and fills its title,
 * buttons and a message carrying two clickable spans. It then wires the agree and disagree buttons
 * to listeners that close the dialog and call back into the splash activity. The caller shows it
 * through the dialog field.
 */
package app.ui.privacy;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;


import app.core.util.NetworkStateListener;
import com.umeng.umcrash.R;

public class PrivacyPolicyDialog {
    public AlertDialog dialog;


    public PrivacyPolicyDialog(Context context, NetworkStateListener listener) {
        Resources resources = context.getResources();

        View layout = LayoutInflater.from(context).inflate(2131492926, null);
        TextView title = layout.findViewById(R.id.title);
        TextView message = layout.findViewById(R.id.message);
        TextView agree = layout.findViewById(R.id.agree);
        agree.setText(resources.getString(2131886332));
        TextView disagree = layout.findViewById(R.id.disagree);
        disagree.setText(resources.getString(2131886338));
        title.setText(resources.getString(2131886342));

        // The span offsets below are character indices into this exact text, so any edit to the
        // text must move them.
        SpannableString spannableString = new SpannableString("\t\t\t\t请你务必审核阅读、充分理解\"服务协议\"、\"隐私政策\"各条款，包括但不限于：为了向你提供数据恢复服务，我们需要访问你的设备信息、操作日志、磁盘文件等信息，你可在设置界面查看和阅读《服务协议》和《隐私政策》了解详情。如你同意，请点击\"同意\"开始接受我们的服务");
        // the two spans cover the names inside 《》
        spannableString.setSpan(new UserAgreementSpan(this, context),
                93,
                97,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicySpan(this, context),
                100,
                104,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(spannableString);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setGravity(Gravity.LEFT);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The custom layout goes straight into the builder's params as the dialog's content view.
        AlertController.AlertParams params = builder.P;
        params.mView = layout;
        params.mCancelable = true;
        AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own background show at the edges.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        disagree.setOnClickListener(new DisagreeClickListener(this, dialog, listener));
        agree.setOnClickListener(new AgreeClickListener(this, dialog, listener));

        this.dialog = dialog;
        // These calls override mCancelable set above: back presses and outside taps are ignored,
        // so the dialog closes only through the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
    }
}
