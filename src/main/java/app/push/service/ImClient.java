/*
 * Keeps one static client that start creates on demand and destroy drops. sendMessage and
 * clearUnreadCount only pass their arguments to DebugLog.
 */
package app.push.service;

import android.content.Context;

import app.chat3.DebugLog;

/**
 * Stand-in for the SDK's push IM client: the push IM server and its protocol are not part of this
 * project, so the client only logs what it would send.
 */
public class ImClient {
    public static ImClient client;

    /** Started by the push services while the chat sleeps. */
    public static void start() {
        if (client == null) {
            client = new ImClient();
        }
    }

    public void sendMessage(String message) {
        DebugLog.logInfo("ImClient", message);
    }

    public static void destroy() {
        // After destroy, the next start makes a fresh instance.
        client = null;
    }

    public static void clearUnreadCount(Context context, String settingId) {
        DebugLog.logInfo("ImClient clearUnreadCount", settingId);
    }
}
