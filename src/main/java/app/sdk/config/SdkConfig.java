/*
 * Exposes SessionManager's config map through one static call, with no caching of its own.
 */
package app.sdk.config;

import java.util.Map;

import app.chat.SessionManager;

/**
 * The SDK settings loaded from xnsdkconfig.
 */
public class SdkConfig {

    public static Map<String, String> getSettings() {
        return SessionManager.getInstance().getConfigMap();
    }
}
