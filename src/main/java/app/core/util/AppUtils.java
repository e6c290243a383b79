/*
 * Static helpers for screen size, status bar height, opening a URL in an external viewer, and
 * sending analytics events. Both event methods add a time stamp under the key time. The only
 * shared state is the display service locator, which getScreenSize creates lazily. Every method
 * works from the Context the caller passes in.
 */
package app.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import display.service.DisplayManagerProxy;
import display.service.DisplayServiceLocator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App相关的工具类
 */
public class AppUtils {
    public static String TAG = "a";

    /**
     * 获取屏幕真实宽高
     */
    public static Size getScreenSize(Context context) {
        // The metrics are filled in first, so the fallback size is ready if the display service
        // throws or has no info for this display.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getDisplayId();
        display.getMetrics(dm);
        // 优先取显示服务提供的尺寸，取不到时退回 DisplayMetrics
        try {
            // The locator is created on first use and reused after that.
            if (DisplayServiceLocator.instance == null) {
                synchronized (DisplayServiceLocator.class) {
                    DisplayServiceLocator.instance = new DisplayServiceLocator();
                }
            }
            DisplayManagerProxy displayManager = DisplayServiceLocator.instance.getDisplayManager();
            DisplayManagerProxy.DisplayInfo info = displayManager.getDisplayInfo(display.getDisplayId());
            if (info != null) {
                return info.size;
            }
        } catch (Exception ex) {
            // A failure in the service lookup is only logged, and control falls through to the
            // DisplayMetrics size.
            ex.printStackTrace();
        }
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's status_bar_height dimension by name and converts it to whole
        // pixels for this device's density.
        int statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        return statusBarHeight;
    }

    // 打开系统浏览器访问url
    public static void openUrl(Context ctx, String url) throws Exception {
        if (ctx == null || url == null) {
            throw new Exception("param-ctx or param-url is null");
        }

        // Trimming first means a URL made only of spaces is rejected as empty instead of being
        // passed to Uri.parse.
        url = url.trim();
        if (TextUtils.isEmpty(url)) {
            throw new Exception("param-url is empty");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as the application context, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void trackEvent(Context context, String eventId) {
        Map<String, Object> params = new HashMap<>();
        // A new formatter on each call avoids sharing a SimpleDateFormat across threads; the value
        // reads year-month-day_hour:minute:second in 24-hour time.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        String timeStr = timeFormat.format(new Date());
        params.put("time", timeStr);
        MobclickAgent.onEventObject(context, eventId, params);
    }

    public static void trackEventWithParams(Context context, String eventId, Map<String, Object> params) {
        // The copy keeps the caller's map unchanged. A time entry the caller supplies is
        // overwritten, and a null map throws here.
        Map<String, Object> newParams = new HashMap<>(params);
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        String timeStr = timeFormat.format(new Date());
        newParams.put("time", timeStr);
        MobclickAgent.onEventObject(context, eventId, newParams);
    }

}
