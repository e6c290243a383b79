/*
 * Builds the USB-cable mirroring screen. onCreateView inflates the binding, hands it this fragment
 * and pushes the root below the status bar. onViewCreated then sets the title, hides the back
 * control, underlines the status label and builds the third instruction step with the button name
 * highlighted. openTutorial opens the tutorial page in a WebActivity with a fixed title.
 */
package com.cyvidor.mirror.ui.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.util.AppUtils;
import app.discovery.PermissionFragment;
import app.ui.binding.BaseUsbBinding;

import com.cyvidor.base.WebActivity;
import com.umeng.umzid.R;

public class UsbMirrorFragment extends PermissionFragment {

    public BaseUsbBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BaseUsbBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        // The top margin equals the status-bar height, so the content starts below it. The cast
        // requires the root's parent to supply FrameLayout params, or it throws
        // ClassCastException.
        int top = AppUtils.getStatusBarHeight(requireContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.mRoot.getLayoutParams();
        layoutParams.setMargins(0, top, 0, 0);
        binding.mRoot.setLayoutParams(layoutParams);
        return binding.mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView titleLabel = binding.divider.findViewById(R.id.title_label);
        titleLabel.setText("USB数据线投屏");

        View backLabel = view.findViewById(R.id.back_label);
        backLabel.setVisibility(View.GONE);

        // ORs the underline bit into the existing flags, so flags already set on the paint, such
        // as anti-aliasing, are kept.
        binding.statusLabel.getPaint().setFlags(binding.statusLabel.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);


        TextView switchLabel = binding.detailLabel;
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        spanText.append("3、打开电脑端的烁光投屏大师,点击USB数据线投屏页面里的");
        // start and end bracket only the bracketed button name, so the span colors those six
        // characters and not the text around them.
        int start = spanText.length();
        spanText.append("【开始连接】");
        int end = spanText.length();
        spanText.append("按钮，选择设备投屏即可");
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Recolors the span and removes the underline that ClickableSpan draws by default.
                ds.setColor(getResources().getColor(R.color.md_fuchsia_500));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Only highlights the button name; no action on click
            }
        };
        spanText.setSpan(cs, start, end, 0);
        // A ClickableSpan only receives taps with LinkMovementMethod set; because onClick is
        // empty, a tap changes nothing.
        switchLabel.setMovementMethod(LinkMovementMethod.getInstance());
        switchLabel.setText(spanText, TextView.BufferType.SPANNABLE);
    }


    public void openTutorial() {
        WebActivity.open(getActivity(), "USB数据线开启开发者模式教程", "http://mirror.screencast.example/tutorial/index.html");
    }
}
