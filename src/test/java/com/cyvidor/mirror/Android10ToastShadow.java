/*
 * Replaces Toast.makeText so that a text toast carries an inflated platform notification view
 * whose message shows the text, as the app's Android 10 target expects.
 */
package com.cyvidor.mirror;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: Android 10 (the app's target) gives a text toast its view, which Robolectric's
 * toast leaves out. A test that reaches toast.getView() names this in @Config(shadows = ...).
 */
@Implements(Toast.class)
public class Android10ToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        // Calling setText after setView also records the text where ShadowToast's
        // getTextOfLatestToast reads it.
        toast.setText(text);
        toast.setDuration(duration);
        // The toast comes back unshown, and calling show() is left to the caller.
        return toast;
    }
}
