/*
 * Receives a site config result and logs the site id together with the config map turned into
 * text; String.valueOf turns a null map into null text, so logging still works. The context kept
 * at construction is never read.
 */
package app.push.callback;

import android.content.Context;

import java.util.Map;

import app.chat3.DebugLog;
import galroren.siteconfig.SiteConfigListener;

/**
 * Stand-in for the Huawei push login: no vendor push here, so the site's push config is only
 * logged.
 */
public class HuaweiLoginCallback implements SiteConfigListener {
    public final Context context;

    public HuaweiLoginCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(String siteid, Map<String, String> data) {
        DebugLog.logInfo("huaweipush login", siteid, String.valueOf(data));
    }
}
