package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.channel.commonutils.logger.MyLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import app.sdk.config.SdkConfig;
import app.chat.ChatManager;
import app.chat.SessionManager;
import app.sdk.data.UFPaths;
import app.chat3.DebugLog;
import galroren.manager.GalroRenManager;
import app.push.xiaomi.XiaomiBadgeCallback;
import app.push.platform.PushPlatform;
import galroren.siteconfig.SiteConfigStore;

public final class AppUtils {

    /**
     * The SDK's core chat manager.
     */
    public static ChatManager getInstance() {
        return ChatManager.getInstance();
    }

    /**
     * Created on first call and shared afterwards through UFPaths.instance.
     */
    public static UFPaths getUfPaths() {
        if (UFPaths.instance == null) {
            UFPaths.instance = new UFPaths();
        }
        return UFPaths.instance;
    }

    /**
     * Integer.MIN_VALUE is treated as an unknown size and rejected. The bounds are inclusive, so
     * 512x384 fits.
     */
    public static boolean isWithinThumbSize(int width, int height) {
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Never returns null. All ten keys are always present, holding "" when the context is null or
     * a key was never stored.
     */
    public static Map<String, String> getConfigMap(Context context) {
        HashMap<String, String> settings = new HashMap<String, String>();
        try {
            SharedPreferences prefs = null;
            if (context != null) {
                prefs = context.getSharedPreferences("xnsdkconfig",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
            }
            String xn_flashserver_url_online = prefs == null ? ""
                    : prefs.getString("xn_flashserver_url_online", "");
            String xn_flashserver_url_rd = prefs == null ? ""
                    : prefs.getString("xn_flashserver_url_rd", "");
            String xn_flashserver_url_test = prefs == null ? ""
                    : prefs.getString("xn_flashserver_url_test", "");
            String xn_spname = prefs == null ? ""
                    : prefs.getString("xn_spname", "");
            String xn_trailsessionrefreshtime = prefs == null ? ""
                    : prefs.getString("xn_trailsessionrefreshtime", "");
            String xn_pic_dir = prefs == null ? "" : prefs.getString(
                    "xn_pic_dir", "");
            String xn_pic_thumb_dir = prefs == null ? "" : prefs.getString(
                    "xn_pic_thumb_dir", "");
            String xn_audio_dir = prefs == null ? "" : prefs.getString(
                    "xn_audio_dir", "");
            String xn_file_dir = prefs == null ? "" : prefs.getString(
                    "xn_file_dir", "");
            String xn_pic_user_manage_dir = prefs == null ? "" : prefs
                    .getString("xn_pic_user_manage_dir", "");

            settings.put("xn_flashserver_url_online",
                    xn_flashserver_url_online);
            settings.put("xn_flashserver_url_rd", xn_flashserver_url_rd);
            settings.put("xn_flashserver_url_test", xn_flashserver_url_test);
            settings.put("xn_spname", xn_spname);
            settings.put("xn_trailsessionrefreshtime",
                    xn_trailsessionrefreshtime);

            settings.put("xn_pic_dir", xn_pic_dir);
            settings.put("xn_pic_thumb_dir", xn_pic_thumb_dir);
            settings.put("xn_audio_dir", xn_audio_dir);
            settings.put("xn_file_dir", xn_file_dir);
            settings.put("xn_pic_user_manage_dir", xn_pic_user_manage_dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * False when the context is null, when there is no active network, or when the lookup throws.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                isConnected = (info != null && info.isConnected());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    public static void registerXiaomiPush(Context context, final String siteId) {
        // reading this field makes sure the push client class is initialized
        int clientState = d.f.b.a.a_2.a;
        if (d.f.b.a.d_2.c == null) {
            d.f.b.a.d_2.c = new d.f.b.a.d_2(context);
        }
        d.f.b.a.d_2 serviceClient = d.f.b.a.d_2.c;
        Intent intent = new Intent();
        String packageName = serviceClient.b.getPackageName();
        boolean useXmsf = false;
        if (serviceClient.a) {
            Context clientContext = serviceClient.b;
            if (d.f.b.a.c_2.c == null) {
                d.f.b.a.c_2.c = new d.f.b.a.c_2(clientContext);
            }
            useXmsf = 1 == d.f.b.a.c_2.c.b.b;
        }
        // The external service route is used only when that check yields 1 and this app is not
        // itself that package. Otherwise the in-app service is enabled and targeted directly.
        if (useXmsf && !"com.xiaomi.xmsf".equals(packageName)) {
            // route the request through the system push service
            intent.setPackage("com.xiaomi.xmsf");
            String serviceClassName;
            try {
                // Flag 4 is PackageManager.GET_SERVICES. Versions of 106 and above expose the
                // service under the shorter class name. Any failure, such as the package being
                // absent, falls back to the older name.
                if (serviceClient.b.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 4).versionCode >= 106) {
                    serviceClassName = "com.xiaomi.push.service.XMPushService";
                } else {
                    serviceClassName = "com.xiaomi.xmsf.push.service.XMPushService";
                }
            } catch (Exception e) {
                serviceClassName = "com.xiaomi.xmsf.push.service.XMPushService";
            }
            intent.setClassName("com.xiaomi.xmsf", serviceClassName);
            intent.putExtra("mipush_app_package", packageName);
            try {
                // The arguments are COMPONENT_ENABLED_STATE_DISABLED and DONT_KILL_APP, so the
                // in-app service is switched off while the external one handles requests. Failures
                // are ignored so that sending still happens.
                serviceClient.b.getPackageManager()
                        .setComponentEnabledSetting(new ComponentName(serviceClient.b,
                                "com.xiaomi.push.service.XMPushService"), 2, 1);
            } catch (Throwable e) {
            }
        } else {
            try {
                // The arguments are COMPONENT_ENABLED_STATE_ENABLED and DONT_KILL_APP. This undoes
                // the disable above if an earlier call took the external route.
                serviceClient.b.getPackageManager()
                        .setComponentEnabledSetting(new ComponentName(serviceClient.b,
                                "com.xiaomi.push.service.XMPushService"), 1, 1);
            } catch (Throwable e) {
            }
            intent.setComponent(new ComponentName(serviceClient.b, "com.xiaomi.push.service.XMPushService"));
            intent.putExtra("mipush_app_package", packageName);
        }
        intent.setAction("com.xiaomi.mipush.CLEAR_NOTIFICATION");
        intent.putExtra("ext_pkg_name", serviceClient.b.getPackageName());
        intent.putExtra("ext_notify_id", 9754);
        try {
            serviceClient.b.startService(intent);
        } catch (Exception e) {
            LoggerInterface logger = MyLog.a;
            Log.v("xiaomi", "", e);
        }
        // The fetch is keyed on GalroRenManager.siteId, while the callback is given the siteId
        // argument.
        SiteConfigStore.fetchSiteConfig(context, GalroRenManager.siteId,
                new XiaomiBadgeCallback(siteId));
    }

    public static void registerHuaweiPush(Context context) {
        // reading this field makes sure the push SDK class is initialized
        int sdkState = d.d.a.a.a_2.a;
        d.d.a.a.b.a.a_2.c("PushLogAC2705",
                "enter PushEntity:getToken() pkgName" + context.getPackageName());
        Intent intent = new Intent("com.huawei.android.push.intent.REGISTER");
        intent.putExtra("pkg_name", context.getPackageName());
        int userId = -999;
        try {
            Class userHandle = Class.forName("android.os.UserHandle");
            userId = (Integer) userHandle.getDeclaredMethod("myUserId").invoke(userHandle);
            d.d.a.a.b.a.a_2.c("PushLogAC2705", "getUserId:" + userId);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            d.d.a.a.b.a.a_2.c("PushLogAC2705", " getUserId wrong");
        }
        // -999 is the sentinel for a failed reflective lookup. In that case the "userid" extra is
        // left out instead of being sent as -999.
        if (-999 != userId) {
            intent.putExtra("userid", String.valueOf(userId));
        }
        // This flag lets the broadcast reach receivers in packages that have never been started.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        boolean frameworkPush;
        // The probe result is cached as 1 or 0 under the class lock, so it runs at most once per
        // process, even with concurrent callers.
        synchronized (d.d.a.a.b.b_2.class) {
            d.d.a.a.b.a.a_2.c("PushLogAC2705", "existFrameworkPush:" + d.d.a.a.b.b_2.a);
            // -1 means the framework push check has not run yet
            if (-1 == d.d.a.a.b.b_2.a) {
                if (d.d.a.a.b.b_2.a(context, true)) {
                    d.d.a.a.b.b_2.a = 1;
                } else {
                    d.d.a.a.b.b_2.a = 0;
                }
            }
            frameworkPush = 1 == d.d.a.a.b.b_2.a;
        }
        if (frameworkPush) {
            // When the framework probe succeeds, the broadcast is restricted to the system
            // package.
            intent.setPackage("android");
            d.d.a.a.b.a.a_2.c("PushLogAC2705", "send register broadcast to frameworkPush");
        }
        context.sendBroadcast(intent);
        SharedPreferences sp = context.getSharedPreferences(
                "push_client_self_info",
                Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            if (edit != null) {
                edit.putBoolean("hasRequestToken", true).commit();
            }
        }
        DebugLog.logInfo("huaweipush", "huaweipush registerPush "
                + GalroRenManager.serverHost);
    }

    /**
     * Returns defaultValue when the context is null or the key is absent.
     */
    public static int getPrefInt(Context context, String key,
                                 int defaultValue) {
        SharedPreferences prefs = null;
        if (context != null) {
            prefs = context.getSharedPreferences("galroren",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
        }
        int result = defaultValue;
        if (prefs != null) {
            result = prefs.getInt(key, defaultValue);
        }
        return result;
    }

    public static String getExpirationTime(Context context) {
        // Keys are per user: userId "42" gives "42_expirationTime". A user never stamped reads
        // "0".
        String key = GalroRenManager.userId + "_expirationTime";
        return getPrefString(context, key, "0");
    }

    public static boolean checkUserRight(Context context) {

        try {
            String key = GalroRenManager.userId + "_rightStatus";

            DebugLog.logInfoDetail("GalroRen", "checkUserRight 1=" + key);
            return getPrefBoolean(context, key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static PushPlatform getPushType(Context context) {
        PushPlatform type = PushPlatform.NONE;
        boolean isEmulator = false;
        try {
            // If Build has a method named hasSmartBar, the plain NONE type is returned before
            // any property or preference is read.
            Build.class.getMethod("hasSmartBar");
            isEmulator = true;
        } catch (Exception e) {
            isEmulator = false;
        }
        if (isEmulator) {
            return type;
        }
        try {

            // The default "android" matches neither branch, so devices without the property, or
            // where reflection fails, stay on NONE.
            String oc = getSystemProperty(context, "ro.com.google.clientidbase", "android");
            if (oc == null) {
                return type;
            } else if (oc.equals("android-huawei")) {
                if (!AppUtils.getPrefBoolean(context, "enableHuaweiPush", false)) {
                    return type;
                }
                // This writes the static field even when the stored id is null or blank. In that
                // case the type stays NONE. A vendor type is chosen only when its enable flag
                // is set and its stored id is non-blank.
                GalroRenManager.serverHost = AppUtils.getPrefString(context, "huaweiappId", null);
                if (GalroRenManager.serverHost != null && GalroRenManager.serverHost.trim().length() != 0) {
                    // 华为
                    type = PushPlatform.HUAWEI;
                }
            } else if (oc.equals("android-xiaomi")) {
                if (!AppUtils.getPrefBoolean(context, "enableXiaomiPush", false)) {
                    return type;
                }
                // As above, serverKey is overwritten with the stored value before the blank check.
                GalroRenManager.serverKey = AppUtils.getPrefString(context, "xiaomiappPackageName", null);
                if (GalroRenManager.serverKey != null && GalroRenManager.serverKey.trim().length() != 0) {

                    type = PushPlatform.XIAOMI;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Returns defaultValue when the context is null or the key is absent. It may itself be null.
     */
    public static String getPrefString(Context context, String key,
                                       String defaultValue) {

        SharedPreferences prefs = null;
        if (context != null) {
            prefs = context.getSharedPreferences("galroren",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
        }
        String result = defaultValue;
        if (prefs != null) {
            result = prefs.getString(key, defaultValue);
        }
        return result;
    }

    public static void saveExpirationTime(Context context) {
        String key = GalroRenManager.userId + "_expirationTime";
        // Stored as epoch milliseconds in decimal.
        saveStringPref(context, key, System.currentTimeMillis() + "");
    }

    /**
     * Granting also stamps the current time as the expiration time. Revoking leaves the previous
     * timestamp in place. The context must be non-null.
     */
    public static void saveUserRight(Context context, boolean giveRight) {
        String key = GalroRenManager.userId + "_rightStatus";
        DebugLog.logInfoDetail("GalroRen", "changeUserRight 1=" + key + ",giveRight=" + giveRight);

        SharedPreferences prefs = null;
        if (context != null) {
            prefs = context.getSharedPreferences("galroren",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, giveRight);
        editor.commit();
        if (giveRight) {
            saveExpirationTime(context);
        }

    }

    /**
     * The context must be non-null. A null value is stored as "" so reads never see a missing key
     * after a save.
     */
    public static void saveStringPref(Context context, String key, String value) {

        SharedPreferences prefs = null;
        if (context != null) {
            prefs = context.getSharedPreferences("galroren",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, (value == null ? "" : value));
        editor.commit();

    }

    /**
     * With a null context the result is false, whatever defaultValue is.
     */
    public static boolean getPrefBoolean(Context context, String key,
                                         boolean defaultValue) {

        SharedPreferences prefs = null;
        if (context != null) {
            prefs = context.getSharedPreferences("galroren",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
        }
        boolean result = false;
        if (prefs != null) {
            result = prefs.getBoolean(key, defaultValue);
        }
        return result;
    }

    /**
     * Both conditions must hold: a "content" scheme and exactly the "media" authority.
     */
    public static boolean isMediaUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    /**
     * Any failure returns def. That includes a null context, a null key or def (new String
     * throws), or the hidden class being unavailable.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String getSystemProperty(Context context, String key,
                                           String def) {
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl
                    .loadClass("android.os.SystemProperties");
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new String(def);
            ret = (String) get.invoke(SystemProperties, params);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns 32 lowercase hex characters, each byte zero-padded to two. Byte -1 becomes "ff" and
     * byte 10 becomes "0a". The bytes use the platform default charset. A null text returns "".
     */
    public static String md5Hex(String text) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte b[] = md.digest();

            int i;

            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0) {
                    // Java bytes are signed, so -128..-1 are shifted into 128..255 before
                    // formatting.
                    i += 256;
                }
                if (i < 16) {
                    result += "0";
                }
                result += Integer.toHexString(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns -1 for a null stream. The stream must support mark so a reader can rewind up to 5
     * MB. Otherwise it is replaced before mark() is called, so the caller's stream is consumed.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is,
                                     ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Cannot use unbuffered input because we may need to reset, so use a large enough buffer
        // to avoid disabling buffering.
        final int MARK_LIMIT = 5 * 1024 * 1024; // 5MB.


        is.mark(MARK_LIMIT);
        ImageHeaderParserUtils.StreamOrientationReader orientationReader = new ImageHeaderParserUtils.StreamOrientationReader(is, byteArrayPool);
        return getOrientationFromParsers(parsers, orientationReader);
    }

    /**
     * Parsers are tried in list order, and the first result other than -1 wins. Reordering the
     * list can change the answer for images that more than one parser understands.
     */
    public static int getOrientationFromParsers(List<ImageHeaderParser> parsers, ImageHeaderParserUtils.OrientationReader orientationReader)
            throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation = orientationReader.getOrientation(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Returns UNKNOWN for a null stream. Mark and reset handling is the same as in getOrientation.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers,
                                                           InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Cannot use unbuffered input because we may need to reset, so use a large enough buffer
        // to avoid disabling buffering.
        final int MARK_LIMIT = 5 * 1024 * 1024; // 5MB.
        is.mark(MARK_LIMIT);
        ImageHeaderParserUtils.StreamTypeReader typeReader = new ImageHeaderParserUtils.StreamTypeReader(is);
        return getImageTypeFromParsers(parsers, typeReader);
    }

    /**
     * Parses the type of an image from the given {@link ImageHeaderParser}s.
     *
     * @return The type of the image or {@link com.bumptech.glide.load.ImageHeaderParser.ImageType#UNKNOWN} if the type could not
     * be
     * determined.
     * @throws IOException
     */
    public static ImageHeaderParser.ImageType getImageTypeFromParsers(List<ImageHeaderParser> parsers,
                                                                      ImageHeaderParserUtils.TypeReader typeReader) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = typeReader.getType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * An existing file is deleted first. The caller's stream is closed here in all cases. On
     * failure, a partly written file is left behind.
     */
    public static void copyStreamToFile(File file, InputStream in) {
        if (file == null || in == null) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
        BufferedInputStream fis = null;
        BufferedOutputStream fos = null;
        fis = new BufferedInputStream(in);
        try {
            fos = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buf = new byte[1024]; // 1k
            int size = 0;
            while ((size = fis.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }

            fis.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * The params array is positional, 15 entries, and its order is the wire format. Slots 11 and
     * 12 are fixed 0, slot 13 is "", and slot 14 holds the rank and tag object.
     */
    public static String buildRoomConnectParams(String suid, String traceid, String roomId, String userId, String nickName,
                                                int from, int joinRight, int grade, String imRoomId,
                                                int roomType, String roomParam) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("method", "roomConnect");
            JSONObject userInfo = new JSONObject();
            userInfo.put("userrank", SessionManager.getInstance().userRank);
            userInfo.put("usertag", getInstance().userTag);
            DebugLog.logInfoDetail("userinfo.toString()==tchat======"
                    + userInfo.toString());
            JSONArray roomConnect = new JSONArray();
            roomConnect.put(suid);
            roomConnect.put(traceid);
            roomConnect.put(roomId);
            roomConnect.put(userId);
            roomConnect.put(nickName);
            roomConnect.put(from);
            roomConnect.put(joinRight);
            roomConnect.put(grade);
            roomConnect.put(imRoomId);
            roomConnect.put(roomType);
            roomConnect.put(roomParam);
            roomConnect.put(0);
            roomConnect.put(0);
            roomConnect.put("");
            roomConnect.put(userInfo);
            params.put("params", roomConnect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Positional five-entry params array. Both ids go in as JSON numbers.
     */
    public static String buildRoomConnectJson(String suid, String traceid, long userId, long roomId, String ext) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("method", "roomConnect");

            JSONArray roomConnect = new JSONArray();
            roomConnect.put(suid);
            roomConnect.put(traceid);
            roomConnect.put(userId);
            roomConnect.put(roomId);
            roomConnect.put(ext);

            params.put("params", roomConnect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * An odd count returns null, and no pairs returns "". Values are trimmed and URL-encoded, but
     * keys are not. Empty values stay as-is and null values become "null". ("a", " x y ", "b", "")
     * gives "a=x+y&b=".
     */
    public static String buildQueryString(String... pairs) {

        try {
            if (pairs.length % 2 == 0) {
                String link = "";
                for (int i = 0; i <= (pairs.length - 2); i += 2) {
                    String key = pairs[i];

                    int n = i + 1;
                    String val = pairs[n];

                    try {
                        if (!TextUtils.isEmpty(val)) {
                            val = URLEncoder.encode(pairs[n].trim(), "UTF-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (i == (pairs.length - 2)) {
                        link += key + "=" + val;
                    } else {
                        link += key + "=" + val + "&";
                    }
                }
                return link.toString();
            }
        } catch (Exception em) {
            em.printStackTrace();
        }

        return null;
    }

    /**
     * Returns 1 when both sides already fit. Otherwise it starts from the smaller rounded ratio
     * and then grows by 1 until the sampled pixel count is at most twice the requested area. For a
     * 4000x3000 source and a 1000x1000 request, the ratios are 4 and 3, so it starts at 3. Then
     * 12,000,000 / 9 is about 1.33M, which is at most the 2,000,000 cap, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // Keep increasing inSampleSize while the sampled pixel count
            // is still too large.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Only the three pure rotations map to degrees. Mirrored orientations, a missing tag, or an
     * unreadable file all give 0.
     */
    public static int getExifRotation(String imgPath) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;

    }

    /**
     * Returns null if there is not enough memory for the rotated copy. The input bitmap is never
     * recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap b, int degrees) {

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap nbmp = null;
        try {
            nbmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
            //ignore this error silently.
        }
        return nbmp;
    }

    /**
     * The thumbnail name is "thumb_" plus the last path segment of srcPath. If that file already
     * exists, its path is returned without re-encoding, so two sources with the same file name
     * share one thumbnail.
     */
    public static String createThumbnail(String srcPath, int thumbWidth) {
        if (srcPath == null || srcPath.trim().length() == 0) {
            return null;
        }

        String picThumbFolder = (String) SdkConfig.getSettings().get("xn_pic_thumb_dir");

        File thumbFolder = new File(picThumbFolder);
        if (!thumbFolder.exists()) {
            thumbFolder.mkdirs();
        }
        String thumbName = "thumb_"
                + srcPath.substring(srcPath.lastIndexOf("/") + 1);
        File thumbFile = new File(picThumbFolder, thumbName);
        try {
            boolean tag = thumbFile.createNewFile();
            if (!tag) {
                return thumbFile.getAbsolutePath();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This bounds-only decode fills outWidth and outHeight without allocating pixels.
        // inJustDecodeBounds must be reset before the real decode below.
        BitmapFactory.decodeFile(srcPath, opts);

        int srcHeight = opts.outHeight;
        int srcWidth = opts.outWidth;

        // 缩放成新的图片
        int newWidth = thumbWidth;
        // Height keeps the source aspect. For a 2000x1500 source and thumbWidth 200, newHeight is
        // 150 and both ratios are 10, so it decodes with inSampleSize 10. The ratio is floored at
        // 1 so small sources are never upscaled by the decoder.
        int newHeight = (int) (newWidth * ((float) srcHeight / srcWidth));
        int wRatio = (int) (srcWidth / newWidth);
        int hRatio = (int) (srcHeight / newHeight);

        int ratioBitmap = wRatio;
        if (wRatio > hRatio) {
            ratioBitmap = hRatio;
        }
        int ratioBitmap_ = ratioBitmap > 0 ? ratioBitmap : 1;
        opts.inSampleSize = ratioBitmap_;
        opts.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(srcPath, opts);

        Bitmap bitmap = ThumbnailUtils.extractThumbnail(src, newWidth, newHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        int rotation = 0;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumbFile);
            rotation = getExifRotation(srcPath);
            if (rotation != 0) {
                bitmap = rotateBitmap(bitmap, rotation);
            }
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e2) {

        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e3) {
            }
        }

        return thumbFile.getAbsolutePath();
    }

    /**
     * Returns null for null input or on any IOException, such as data that is not gzip. Malformed
     * Base64 raises IllegalArgumentException, which is not caught here. The text is decoded with
     * the charset named by the file.encoding property.
     */
    public static final String decodeGzipBase64(String encoding) {
        String gzipDecoderStr = null;
        String fileEncoding = System.getProperty("file.encoding");
        int length = 0;
        InputStream in = null;
        GZIPInputStream ginzip = null;
        ByteArrayOutputStream out = null;
        byte[] byteDataArray = null;

        if (encoding == null)
            return gzipDecoderStr;

        try {
            byteDataArray = encoding.getBytes();
            byte[] data = Base64.decode(byteDataArray, Base64.DEFAULT);
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(data);
            ginzip = new GZIPInputStream(in);
            byte[] buf = new byte[1024];

            while ((length = ginzip.read(buf)) != -1) {
                out.write(buf, 0, length);
            }

            gzipDecoderStr = out.toString(fileEncoding);
        } catch (IOException ex) {
        } finally {
            if (ginzip != null)
                try {
                    ginzip.close();
                } catch (IOException ex) {
                }
            if (in != null)
                try {
                    in.close();
                } catch (IOException ex) {
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException ex) {
                }
        }

        return gzipDecoderStr;
    }

    public static String saveBitmapToPicDir(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream baos = null;
        FileOutputStream out = null;
        String vfpUrl = null;
        try {

            String picFolder = (String) SdkConfig.getSettings().get("xn_pic_dir");

            if (!new File(picFolder).exists()) {
                new File(picFolder).mkdirs();
            }
            File file = new File(picFolder, fileName + ".jpg");

            if (file.exists()) {
                file.delete();
            }
            // 压缩
            int quality = 80;
            baos = new ByteArrayOutputStream();
            //缩小图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // The check uses integer division, so the loop stops once the output is under 241 KiB
            // (246,784 bytes). Each pass re-encodes from the bitmap at 10 lower quality: 80, 70,
            // 60 and so on.
            while (baos.toByteArray().length / 1024 > 240) {//判断如果图片大于240k,进行压缩
                baos.reset();//重置baos即清空baos
                quality -= 10;//每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }

            try {
                //保存
                out = new FileOutputStream(file);
                byte[] bt = baos.toByteArray();
                out.write(bt);
                out.flush();
                vfpUrl = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {//关闭资源
                baos.close();
                out.close();
            } catch (Exception e2) {
            }

        }
        return vfpUrl;
    }

    /**
     * Rotation comes from the EXIF data of imageFile, not of the bitmap. The finally block
     * recycles whatever bitmap is current. With no rotation, that is the caller's bitmap, so the
     * caller must not use it afterwards. When rotated, only the rotated copy is recycled. Returns
     * null if the folder setting is missing or encoding fails.
     */
    public static String compressAndSaveBitmap(File imageFile, Bitmap bitmap, String fileName) {
        FileOutputStream out         = null;
        ByteArrayOutputStream byteOutputStream = null;
        String vfpUrl   = null;
        try {

            String picFolder = (String) SdkConfig.getSettings().get("xn_pic_dir");

            if (!new File(picFolder).exists()) {
                new File(picFolder).mkdirs();
            }
            File file = new File(picFolder, fileName + ".jpg");

            if (file.exists()) {
                file.delete();
            }
            // 压缩

            int degree = getExifRotation(imageFile.getAbsolutePath());
            if (degree != 0) {
                bitmap = rotateBitmap(bitmap, degree);
            }

            int quality = 80;
            byteOutputStream = new ByteArrayOutputStream();
            //缩小图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteOutputStream);
            // Same loop with a 200 KiB limit. Anything of 201 KiB (205,824 bytes) or more triggers
            // another pass at 10 lower quality.
            while (byteOutputStream.toByteArray().length / 1024 > 200) {//判断如果图片大于200k,进行压缩
                byteOutputStream.reset();//重置baos即清空baos
                quality -= 10;//每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteOutputStream);
            }

            try {
                //保存
                out = new FileOutputStream(file);
                byte[] bt = byteOutputStream.toByteArray();
                out.write(bt);
                out.flush();
                vfpUrl = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {//关闭資源
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                byteOutputStream.close();
                out.close();
            } catch (Exception e2) {
            }

        }
        return vfpUrl;
    }

    /**
     * Returns null for blank input, and also for null input because that exception is caught. On a
     * parse error, the partially filled map is returned.
     */
    public static Map<String, String> parseXml(String xml, InputStream stream) {
        HashMap<String, String> map = null;
        ByteArrayInputStream in = null;
        try {
            if (xml.trim().length() == 0) {
                return null;
            }
            // escape bare ampersands unless the text already holds escaped ones
            String escaped = !xml.contains("&amp;") ? xml.replace("&", "&amp;") : xml;
            in = new ByteArrayInputStream(escaped.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            int eventType = parser.getEventType();
            String tagName = null;
            // Builds one flat map for the whole document. Every attribute of every element and the
            // text of every element share one key space, so a later duplicate name overwrites an
            // earlier one. Text is keyed by the most recently opened tag, even after a closing
            // tag.
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    map = new HashMap<>();
                } else if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = parser.getText();
                    if (text != null && text.trim().length() != 0) {
                        map.put(tagName, text.replace("&amp;", "&"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
