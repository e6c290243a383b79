/*
 * Drives the device search screen, opened from MainActivity's Wi-Fi page under Robolectric, with
 * the test acting as the network. openSearch must run first: it fills main, search, nsd, activity
 * and screen, which every other helper and test reads. receiver() feeds a found and then a
 * resolved service to the listeners the screen registered. touch() sends taps and drags,
 * idle(millis) moves the main looper's clock, and scan() hands a scanner result to the screen. The
 * tests check what the screen shows, what it returns to MainActivity and what MainActivity does
 * next.
 */
package com.cyvidor.mirror.ui.nsdsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvidor.mirror.AppTest;
import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.main.MainActivity;
import com.cyvidor.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;

import app.discovery.ServiceDiscoveryManager;
import app.ui.binding.HomeFragmentBinding;
import app.ui.binding.WifiBinding;

/**
 * The device search screen as the Wi-Fi page opens it. NSD is the host's: the test plays the network,
 * handing found and resolved services to the listeners the screen registered with NsdManager.
 */
public class NsdDeviceSearchActivityTest extends AppTest {
    /**
     * Service type the screen's discovery listeners are looked up by; once a search has stopped
     * the lookup gives null, as the empty-state test asserts.
     */
    static final String TYPE = "_iworkmirror._tcp.";
    ShadowNsdManager nsd;
    MainActivity main;
    Intent search;
    NsdDeviceSearchActivity activity;
    HomeFragmentBinding screen;

    @Before
    public void newSearchManager() {
        // Cleared before each test so every test starts without a ServiceDiscoveryManager instance
        // left from an earlier one.
        ServiceDiscoveryManager.instance = null;
    }

    /** On Wi-Fi, with the mirroring permissions, the Wi-Fi page's search button opens the screen. */
    void openSearch() {
        // Wi-Fi is joined before MainActivity opens, and the permissions main lists are granted
        // before the click, so the click starts the search screen as the next lines expect.
        joinWifi("HomeNet");
        main = openMain();
        shadowOf(app).grantPermissions(main.permissions);
        View status = main.findViewById(R.id.statusLabel);
        ((WifiBinding) ((View) status.getParent()).getTag(R.id.dataBinding)).iconButton.performClick();
        // Peeked, which leaves the intent queued; it is kept so a test can hand the screen's
        // result back to main under it.
        search = shadowOf(main).peekNextStartedActivity();
        nsd = shadowOf(app.getSystemService(NsdManager.class));
        activity = next(main, NsdDeviceSearchActivity.class);
        // The first child of the view with this id carries the screen's binding as its dataBinding
        // tag.
        screen = (HomeFragmentBinding) ((ViewGroup) activity.findViewById(2131296402)).getChildAt(0).getTag(R.id.dataBinding);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then, such as the
        // screen's 8 s search timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A receiver on the network answers the search, then its address is resolved. */
    void receiver(String name, int port) throws Exception {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType(TYPE);
        // The first listener the screen registered for TYPE learns of the service; with no search
        // running the lookup gives null and this throws.
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(port);
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
        // Runs the screen's posted updates so the new row is laid out before a test counts
        // children.
        idle();
    }

    /**
     * Down at fromY, move to toY 20 ms later, up at toY at 40 ms, all at one x; equal fromY and
     * toY make a tap, and 10 to 600 makes a 590 px downward drag.
     */
    public static void touch(View view, float x, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void secondReceiverTappedIsReturnedAndMainAsksForConsent() throws Exception {
        openSearch();
        receiver("客厅电脑", 18848);
        receiver("书房电脑", 18850);
        assertEquals(View.VISIBLE, screen.headerLayout.getVisibility());
        assertEquals(2, screen.recyclerView.getChildCount());
        View second = screen.recyclerView.getChildAt(1);
        // A tap 10 px below the second row's top lands inside that row, so the second receiver is
        // chosen.
        touch(screen.recyclerView, 10, second.getTop() + 10, second.getTop() + 10);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("书房电脑", result.getStringExtra("serverName"));
        // The ip extra is the host as InetAddress.toString() prints it: a leading slash and no
        // host name. MainActivity stores it without the slash.
        assertEquals("/127.0.0.1", result.getStringExtra("ip"));
        assertEquals(18850, result.getIntExtra("port", 0));
        // Returns the screen's result code and intent to main under the intent that started the
        // screen.
        shadowOf(main).receiveResult(search, shadowOf(activity).getResultCode(), result);
        assertEquals("127.0.0.1", main.mainViewModel.device.serverIps);
        assertEquals(18850, main.mainViewModel.device.serverPort);
        // Only components are compared: once it has the receiver, main starts the screen-capture
        // consent activity.
        assertEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                shadowOf(main).getNextStartedActivity().getComponent());
    }

    /** The screen's scan entry; the scanner hands back a QR code holding the URI. */
    void scan(String uri) {
        // Camera permission is granted first so the titleText click starts CaptureActivity
        // straight away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.titleText.performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The reply carries the format, type and content extras that CaptureActivity returns.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("format", "QR_CODE")
                .putExtra("type", "URI").putExtra("content", uri));
    }

    @Test
    public void qrCodeOnTheScreenReturnsItsReceiver() {
        openSearch();
        scan("mirror://scan.example/c?devicename=PC&ip=127.0.0.1&port=18849");

        assertTrue(activity.isFinishing());
        assertEquals("PC", shadowOf(activity).getResultIntent().getStringExtra("serverName"));
        assertEquals(18849, shadowOf(activity).getResultIntent().getIntExtra("port", 0));
    }

    @Test
    public void qrCodeWhosePortIsNoNumberIsInvalid() {
        openSearch();
        scan("mirror://scan.example/c?devicename=PC&ip=127.0.0.1&port=18849a");

        // A port with a trailing letter fails the number check, so the screen shows the
        // invalid-code toast and stays open.
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nothingFoundShowsTheEmptyStateAfter8s() {
        openSearch();
        assertEquals(View.VISIBLE, screen.topBar.getVisibility());
        assertEquals(64, ((BitmapDrawable) screen.iconView.getDrawable()).getBitmap().getWidth());
        // At 7800 ms the search is still running, so the footer is hidden; 300 ms more passes the
        // 8 s mark.
        idle(7800);
        assertEquals(View.GONE, screen.footerLayout.getVisibility());
        idle(300);
        assertEquals(View.VISIBLE, screen.footerLayout.getVisibility());
        assertEquals(View.GONE, screen.topBar.getVisibility());
        assertEquals(View.VISIBLE, screen.refreshLayout.getVisibility());
        // After the timeout no discovery listener for TYPE is registered.
        assertNull(nsd.getDiscoveryListeners(TYPE));
        screen.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshSearchesAgain() throws Exception {
        openSearch();
        idle(8100);
        // A 590 px downward drag on refreshLayout starts a new search, which registers the
        // listener receiver() needs.
        touch(screen.refreshLayout, 100, 10, 600);
        receiver("客厅电脑", 18848);
        assertEquals(View.VISIBLE, screen.headerLayout.getVisibility());
        assertEquals(1, screen.recyclerView.getChildCount());
    }

    @Test
    public void aTapOnARowLeftFromTheLastSearchReturnsNothing() throws Exception {
        openSearch();
        receiver("客厅电脑", 18848);
        receiver("书房电脑", 18850);
        idle(8100);
        touch(screen.refreshLayout, 100, 10, 600);
        // The second search also finds nothing and times out; the rows from the first search are
        // still in the list, so child 0 exists.
        idle(8100);
        assertEquals(View.VISIBLE, screen.footerLayout.getVisibility());
        View stale = screen.recyclerView.getChildAt(0);
        touch(screen.recyclerView, 10, stale.getTop() + 10, stale.getTop() + 10);

        // Tapping a row from the earlier search sets no result and finishes neither the screen nor
        // main.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(main.isFinishing());
    }
}
