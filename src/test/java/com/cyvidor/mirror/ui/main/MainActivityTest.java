/*
 * Drives the main screen from the launcher through each tab and what it opens: the USB and mine
 * pages, the web tutorial, the settings that set the mirroring size, the about page, and the scan
 * entry with its permission and network checks. It also covers the dialog shown when a permission
 * is denied. openTab and the AppTest helpers do every step through clicks and started intents.
 */
package com.cyvidor.mirror.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Size;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvidor.base.WebActivity;
import com.cyvidor.mirror.AppTest;
import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.AboutActivity;
import com.cyvidor.mirror.ui.setting.SettingActivity;
import com.cyvidor.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.binding.SettingBinding;

/** The main screen's tabs and what they open, each reached from the launcher. */
public class MainActivityTest extends AppTest {
    /**
     * Raw view ids of the three tab buttons, clicked through findViewById.
     */
    static final int WIFI_TAB = 2131296702, USB_TAB = 2131296705, MINE_TAB = 2131296704;

    MainActivity openTab(int tab) {
        MainActivity main = openMain();
        main.findViewById(tab).performClick();
        // idle lets the tab switch's fragment change run before the page is checked.
        idle();
        return main;
    }

    @Test
    public void usbAndMineTabsShowTheirPagesAndBack() {
        MainActivity main = openTab(USB_TAB);
        assertEquals("USB数据线投屏", ((TextView) main.findViewById(R.id.title_label)).getText().toString());
        // mView is the fragment's root view, so isShown tells which page is visible.
        assertTrue(main.usbMirrorFragment.mView.isShown());
        assertFalse(main.mainFragment.mView.isShown());
        main.findViewById(MINE_TAB).performClick();
        idle();
        assertTrue(main.mineFragment.binding.settingOne.isShown());
        assertFalse(main.usbMirrorFragment.mView.isShown());
        main.findViewById(WIFI_TAB).performClick();
        idle();
        assertTrue(main.findViewById(R.id.statusLabel).isShown());
        assertFalse(main.mineFragment.mView.isShown());
    }

    @Test
    public void usbTutorialOpensInTheWebPage() {
        MainActivity main = openTab(USB_TAB);
        main.usbMirrorFragment.binding.statusLabel.performClick();
        WebActivity web = next(main, WebActivity.class);
        assertEquals("USB数据线开启开发者模式教程", web.getTitle().toString());
        // The page's WebView is the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://mirror.screencast.example/tutorial/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void settingsQualityChangesTheMirroringSize() {
        MainActivity main = openTab(MINE_TAB);
        // With w360dp-h780dp at xxhdpi, three pixels per dp, the screen is 1080 by 2340 pixels,
        // and that is the size used by default.
        assertEquals(new Size(1080, 2340), main.getVideoSize());
        main.mineFragment.binding.settingOne.performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        assertEquals("设置", settings.getTitle().toString());
        settings.findViewById(R.id.modeToday).performClick();
        // 720 by 1560 is two thirds of the full 1080 by 2340.
        assertEquals(new Size(720, 1560), main.getVideoSize());
        settings.findViewById(R.id.modeRecommend).performClick();
        // 540 by 1170 is half of the full size.
        assertEquals(new Size(540, 1170), main.getVideoSize());
        // A fresh SettingActivity shows the last choice checked, so the choice outlives the first
        // settings page.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        assertEquals(R.id.modeRecommend, ((RadioGroup) again.findViewById(R.id.modeGroup)).getCheckedRadioButtonId());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void videoSizeKeepsWithinANarrowScreen() {
        // At mdpi one dp is one pixel, so 320dp by 470dp gives the full 320 by 470 screen.
        assertEquals(new Size(320, 470), openMain().getVideoSize());
    }

    @Test
    public void aboutOpensWithTheAgreements() {
        MainActivity main = openTab(MINE_TAB);
        main.mineFragment.binding.settingTwo.performClick();
        AboutActivity about = next(main, AboutActivity.class);
        // AboutActivity's binding field is cast to SettingBinding to reach the title label.
        assertEquals("投屏", ((SettingBinding) about.binding).titleLabel.getText().toString());
        about.binding.firstItem.performClick();
        assertEquals("服务协议", next(about, WebActivity.class).getTitle().toString());
    }

    @Test
    public void scanEntryNeedsPermissionsAndWifiThenStartsTheScanner() {
        MainActivity main = openTab(MINE_TAB);
        main.mineFragment.binding.settingThree.performClick();
        idle();
        // The first request is granted and then followed by a toast, because the phone has no
        // network yet.
        assertEquals(259, answerPermissions(main, true));
        assertEquals("当前设备未联网，请先连接网络", ShadowToast.getTextOfLatestToast());
        joinWifi("HomeNet");
        main.mineFragment.binding.settingThree.performClick();
        idle();
        // Once on Wi-Fi, a second tap asks under another request code and then starts the scanner
        // for a result.
        assertEquals(256, answerPermissions(main, true));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(273, scan.requestCode);
    }

    @Test
    public void deniedPermissionShowsTheSettingsDialog() {
        MainActivity main = openTab(USB_TAB);
        // Opening the USB tab is enough to ask for permissions; answerPermissions returns that
        // request's code.
        assertEquals(260, answerPermissions(main, false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("如果不打开权限则无法正常使用USB投屏功能，请至设置中打开权限", shadowOf(dialog).getMessage().toString());
        // The positive button opens the app's details page in system settings for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(16061, settings.requestCode);
    }
}
