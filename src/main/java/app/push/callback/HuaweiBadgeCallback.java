/*
 * Receives a site config result and only writes a log line with the setting id given at
 * construction; the siteid and data it receives are not used.
 */
package app.push.callback;

import java.util.Map;

import app.chat3.DebugLog;
import galroren.siteconfig.SiteConfigListener;

/**
 * Stand-in for clearing the Huawei push badge of a chat window: no vendor push here.
 */
public class HuaweiBadgeCallback implements SiteConfigListener {
    public final String settingId;

    public HuaweiBadgeCallback(String settingId) {
        this.settingId = settingId;
    }

    @Override
    public void onResult(String siteid, Map<String, String> data) {
        DebugLog.logInfo("huaweipush clear badge", settingId);
    }
}
