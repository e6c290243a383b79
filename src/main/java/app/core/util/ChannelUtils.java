/*
 * Reads a string meta-data value from the app's own manifest entry.
 */
package app.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单中的渠道等 meta-data
 */
public class ChannelUtils {
    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing bundle, an absent key or a non-string value all fall back to defaultValue;
            // Bundle.getString gives null for a value of another type, such as an integer.
            if (info.metaData != null && info.metaData.getString(key) != null) {
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only logged, and the default is returned.
            e.printStackTrace();
        }
        return defaultValue;
    }
}
