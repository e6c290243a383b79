/*
 * Static helpers that bring the chat SDK back to a working state and set up its stored
 * configuration. rebuildSession reads data saved through AppUtils, calls initSdk on ChatManager,
 * logs in a non-guest user, refreshes each saved session and can restart the chat window.
 * initConfig copies settings from the raw xnsdkconfig resource into preferences, filling blanks
 * with defaults. pauseMusic pauses music playback through a cached AudioManager. All state lives
 * in static fields, so it is shared by every caller.
 */
package app.chat.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;

import app.chat.SessionManager;
import app.chat2.ChatManager;
import app.chat2.ChatSession;
import app.chat3.DebugLog;
import app.chat3.PrefsHelper;
import app.chat3.XmlUtils;
import app.media.ChatHolder;
import app.model.ChatParams;
import app.util.AppUtils;

import java.util.Map;

public class SdkUtils {

    public static boolean initialized;

    /**
     * 重建会话信息
     */
    public static boolean rebuildSession(Context context, boolean refreshChatwindow ,String currentActiveSettingid,String uid) {
        // Returns false when nothing was saved or when any step throws, such as a missing suid
        // failing in startsWith or an unknown activity class in Class.forName; returns true only
        // after every step has run.
        try {
            DebugLog.logInfo("\u91cd\u5efa\u4f1a\u8bdd");
            // restoreData yields one map per saved entry: basicinfo holds site and user fields,
            // and every other entry holds one session's fields.
            Map<String, Map<String, Object>> maps = AppUtils.getInstance().restoreData(context);
            if (maps == null) {
                return false;
            }
            Map<String, Object> baseinfo = maps.get("basicinfo");
            // Rebuilds the SDK from the saved site id, app key and server type; the casts throw if
            // a stored value has another type, which ends in the catch.
            ChatManager.getInstance().initSdk(context, (String) baseinfo.get("siteid"),
                    (String) baseinfo.get("appkey"), (Integer) baseinfo.get("servertype"), 1);
            // Guest users are not logged in again; for any other suid the saved name and level are
            // used, and ChatHolder.current is pointed at the ChatManager singleton if it was
            // unset.
            if (!((String) baseinfo.get("suid")).startsWith("guest")) {
                if (ChatHolder.current == null) {
                    ChatHolder.current = ChatManager.getInstance();
                }
                ((ChatManager) ChatHolder.current).login((String) baseinfo.get("suid"),
                        (String) baseinfo.get("uname"), (Integer) baseinfo.get("userlevel"));
            }

            if (refreshChatwindow) {
                String curSessionid = (String) baseinfo.get("currentChatSessionid");
                int currentModel = (Integer) baseinfo.get("model");
            }
            // Removed so that every remaining entry is treated as a session keyed by its
            // settingid, as startChat keys them.
            maps.remove("basicinfo");
            // Each saved session is restored into the ChatSession that getSession returns for its
            // settingid, copying the chat session id, setting name, kfuid, kfuname and chat
            // params.
            for (Map<String, Object> map : maps.values()) {
                ChatManager
                        .getInstance()
                        .getSession((String) map.get("settingid"))
                        .updateFrom(ChatManager.getInstance(), (String) map.get("chatsessionid"),
                                (String) map.get("settingid"), (String) map.get("settingname"),
                                (String) map.get("kfuid"), (String) map.get("kfuname"),
                                (ChatParams) map.get("chatparams"));
            }


            if (refreshChatwindow) {//重建会话的同时重启窗口
                // The window is restarted for the caller's currentActiveSettingid, not for the
                // session id saved in basicinfo.
                ChatSession session = ChatManager.getInstance().getSession(currentActiveSettingid);
                // With settings present, startChat gets the activity class named in those
                // settings, loaded by name.
                if (session != null&&session.settings!=null) {
                    ChatManager
                            .getInstance()
                            .startChat(context, false, true, session.tenantId, session.settingName, session.kfUid,
                                    session.kfName, session.settings,
                                    Class.forName(session.settings.activityClassName));

                }else{
                    // Without settings, defaultTools is cleared and startChat runs with no
                    // activity class; rebuildSessions on AppUtils is then called whether or not a
                    // session was found.
                    ChatManager.getInstance().defaultTools=null;
                    // With no active setting id there is no session and no window to restart.
                    if (session != null) {
                        ChatManager
                                .getInstance()
                                .startChat(context, false, true, session.chatSessionId, session.settingName, session.kfUid,
                                        session.kfName, session.settings, null);
                    }
                    AppUtils.getInstance().rebuildSessions();
                }
            }
            // Reached only if nothing above threw.
            DebugLog.logInfo("\u91cd\u5efa\u4f1a\u8bdd  \u6210\u529f");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取从SessionManager中保存的各种设置参数
     *
     * @return Map<String, String>
     */
    public static Map<String, String> getSettings() {
        return SessionManager.getInstance().getConfigMap();
    }

    /**
     * 初始化xnsdk的相关配置
     */
    public static void initConfig(Context context) {
        // Reads the raw xnsdkconfig resource into a string map, then fills each key that is
        // missing or blank with a built-in default before anything is saved, so every later get on
        // these keys finds a value.
        try {
            Map<String, String> configParams = XmlUtils.parseXmlStream("config", "",
                    context.getResources().openRawResource(R.raw.xnsdkconfig));
            PrefsHelper settings = new PrefsHelper(context,
                    "xnsdkconfig");

            if (configParams.get("xn_flashserver_url_test") == null
                    || configParams.get("xn_flashserver_url_test").trim().length() == 0) {
                configParams.put("xn_flashserver_url_test", "http://downtest.chat-service.example/t2d/func/getflashserver.php");
            }

            if (configParams.get("xn_flashserver_url_online") == null
                    || configParams.get("xn_flashserver_url_online").trim().length() == 0) {
                configParams.put("xn_flashserver_url_online", "http://downt.chat-service.example/t2d/func/getflashserver.php");
            }

            if (configParams.get("xn_flashserver_url_rd") == null
                    || configParams.get("xn_flashserver_url_rd").trim().length() == 0) {
                configParams.put("xn_flashserver_url_rd", "http://downt.rd.chat-service.example/t2d/func/getflashserver.php");
            }

            if (configParams.get("xn_spname") == null
                    || configParams.get("xn_spname").trim().length() == 0) {
                configParams.put("xn_spname", "XNSDKStore1.0");
            }

            if (configParams.get("xn_trailsessionrefreshtime") == null
                    || configParams.get("xn_trailsessionrefreshtime").trim().length() == 0) {
                configParams.put("xn_trailsessionrefreshtime", "24");
            }
            if (configParams.get("xn_pic_dir") == null
                    || configParams.get("xn_pic_dir").trim().length() == 0) {
                configParams.put("xn_pic_dir", "/xnlocalstorage/picture/");
            }
            if (configParams.get("xn_pic_thumb_dir") == null
                    || configParams.get("xn_pic_thumb_dir").trim().length() == 0) {
                configParams.put("xn_pic_thumb_dir", "/xnlocalstorage/picture/thumb/");
            }
            if (configParams.get("xn_audio_dir") == null
                    || configParams.get("xn_audio_dir").trim().length() == 0) {
                configParams.put("xn_audio_dir", "/recordaudio/");
            }
            if (configParams.get("xn_file_dir") == null
                    || configParams.get("xn_file_dir").trim().length() == 0) {
                configParams.put("xn_file_dir", "/xnlocalstorage/file/");
            }
            if (configParams.get("xn_pic_user_manage_dir") == null
                    || configParams.get("xn_pic_user_manage_dir").trim().length() == 0) {
                configParams.put("xn_pic_user_manage_dir", "/xnuserstorage/");
            }
            // Server URLs, the store name and the refresh time are saved trimmed as read; the
            // directory keys below are instead prefixed with the app's external documents
            // directory.
            settings.saveString("xn_flashserver_url_online", configParams.get("xn_flashserver_url_online").trim());
            settings.saveString("xn_flashserver_url_rd", configParams.get("xn_flashserver_url_rd").trim());
            settings.saveString("xn_flashserver_url_test", configParams.get("xn_flashserver_url_test").trim());
            settings.saveString("xn_spname", configParams.get("xn_spname").trim());
            settings.saveString("xn_trailsessionrefreshtime", configParams.get("xn_trailsessionrefreshtime").trim());
            // For example, the default xn_pic_dir becomes the external documents path followed by
            // /xnlocalstorage/picture/. getExternalFilesDir returns null when shared storage is
            // unavailable; the resulting exception is printed, and any saves already made stay in
            // place.
            settings.saveString("xn_pic_dir", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + configParams.get(
                    "xn_pic_dir").trim());
            settings.saveString("xn_pic_thumb_dir", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                    .getAbsolutePath() + configParams.get("xn_pic_thumb_dir").trim());
            settings.saveString("xn_audio_dir", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + configParams.get("xn_audio_dir").trim());
            settings.saveString("xn_file_dir", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + configParams.get("xn_file_dir").trim());
            settings.saveString("xn_pic_user_manage_dir", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                    .getAbsolutePath() + configParams.get("xn_pic_user_manage_dir").trim());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first pauseMusic call and reused afterwards.
     */
    public static AudioManager audioManager;

    public static void pauseMusic(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Nothing happens unless music is already playing; then it takes transient audio focus
        // with no focus listener and broadcasts the pause command intent.
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            context.sendBroadcast(intent);
        }
    }

}
