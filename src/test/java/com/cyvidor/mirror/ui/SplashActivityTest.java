/*
 * Follows the splash screen through the privacy dialog. Agreeing opens the main screen on the
 * Wi-Fi tab and is remembered for the next start. Disagreeing finishes without starting anything
 * and is not remembered, and the dialog's two links open web pages.
 */
package com.cyvidor.mirror.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.mirror.AppTest;
import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.ui.binding.WifiBinding;

/** The start: the privacy dialog on the first start, then the main screen. */
public class SplashActivityTest extends AppTest {

    @Test
    public void firstStartAsksForPrivacyAndAgreeOpensTheWifiTab() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("服务协议和隐私政策", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Agreeing both finishes the splash and, once idle has run, starts the main screen.
        dialog.findViewById(R.id.agree).performClick();
        idle();
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        // The same raw id that MainActivityTest names WIFI_TAB.
        assertEquals(2131296702, main.radioGroup.getCheckedRadioButtonId());
        TextView status = main.findViewById(R.id.statusLabel);
        assertTrue(status.isShown());
        assertTrue(status.getText().toString().contains(Build.MODEL));
        // The page's binding is kept as a tag on the status label's parent, which is the page's
        // root.
        WifiBinding wifi = (WifiBinding) ((View) status.getParent()).getTag(R.id.dataBinding);
        assertEquals("当前网络：未连接网络", wifi.actionLabel.getText().toString());
        // Joining Wi-Fi updates the network label and starts the radar's animator.
        joinWifi("HomeNet");
        assertEquals("当前网络：HomeNet", wifi.actionLabel.getText().toString());
        assertTrue(wifi.progressView.mValueAnimator.isStarted());
    }

    @Test
    public void secondStartSkipsTheDialog() {
        openMain();
        // This is the dialog from the first start; if the second start showed one, the latest
        // dialog would differ.
        Dialog first = ShadowDialog.getLatestDialog();
        SplashActivity splash = launch();
        idle();
        assertEquals(first, ShadowDialog.getLatestDialog());
        // launch does not go through next, so the started intent is read directly.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesTheAppAndTheNextStartAsksAgain() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The refusal was not stored, so a new start shows the dialog again.
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDialogsTwoLinksOpenInTheBrowser() {
        SplashActivity splash = launch();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        // The test expects the agreement link first and the privacy link second in the span array.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("服务协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("隐私政策", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[0].onClick(message);
        // Each click starts an ACTION_VIEW intent for that link's page.
        Intent agreement = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals("http://www.vendor.example/privacy/p1.html", agreement.getDataString());
        links[1].onClick(message);
        assertEquals("http://www.vendor.example/privacy/p2.html", shadowOf(splash).getNextStartedActivity().getDataString());
    }
}
