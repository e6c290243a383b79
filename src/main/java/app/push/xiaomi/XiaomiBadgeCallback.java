/*
 * Receives a site config result and only logs the site id stored at construction; the siteid
 * argument and the data map are not used.
 */
package app.push.xiaomi;

import java.util.Map;

import app.chat3.DebugLog;
import galroren.siteconfig.SiteConfigListener;

/**
 * Stand-in for clearing the Xiaomi push badge of a site: no vendor push here.
 */
public class XiaomiBadgeCallback implements SiteConfigListener {
    public final String siteId;

    public XiaomiBadgeCallback(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public void onResult(String siteid, Map<String, String> data) {
        DebugLog.logInfo("xiaomipush clear badge", siteId);
    }
}
