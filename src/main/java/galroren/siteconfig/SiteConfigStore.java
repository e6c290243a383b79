/*
 * Caches per-site push configuration in memory and persists it as one preference string keyed by
 * the site or seller id. saveSiteConfig fills the cache and, when both addresses are present,
 * stores them as "xpushim@@xpushthirdpush". fetchSiteConfig consults the cache first, rebuilds an
 * entry from that string on a miss, and always answers the listener synchronously on the calling
 * thread. The static HashMap is shared by every caller without locking.
 */
package galroren.siteconfig;

import android.content.Context;

import app.chat3.DebugLog;

import app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Describe 站点推送配置的缓存与本地保存
 */
public class SiteConfigStore {
    public static Map<String, Map<String, String>> cache = new HashMap<>();
    /**
     * 获取config
     * get from sp
     */
    public static void fetchSiteConfig(Context context, String siteidOrsellerid,
                                       SiteConfigListener listener) {
        try {
            DebugLog.logInfoDetail("siteidOrsellerid1=" + siteidOrsellerid);
            //获取sp里的config
            if(cache.get(siteidOrsellerid)==null || cache.get(siteidOrsellerid).size() <0){
            	String storedConfig = AppUtils.getPrefString(context, siteidOrsellerid, null);
            	if(storedConfig != null) {
            		String[] parts = storedConfig.split("@@");
            		if(parts.length > 1) {
            			Map<String, String> data = new HashMap<>();
	                    data.put("xpushim",parts[0]);
	                    data.put("xpushthirdpush",parts[1]);
	                    cache.put(siteidOrsellerid,data);
            		}
            	}
            }
            // The listener is always called, with null data when neither the cache nor preferences
            // hold a configuration.
            listener.onResult(siteidOrsellerid, cache.get(siteidOrsellerid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存config
     * save into sp
     */
    public static void saveSiteConfig(Context context,
                                     Map<String, String> data) {
        try {
            // The map must name its site or seller id under "siteidOrSellerid"; it is cached as
            // given, extra keys included.
            if (data.get("siteidOrSellerid") == null) {
                return;
            }
            cache.put(data.get("siteidOrSellerid"),data);

            // Only when both addresses are present is the trimmed pair written to preferences;
            // otherwise the configuration lives only in memory and is lost when the process ends.
            if (data.get("xpushim") != null) {
                if (data.get("xpushthirdpush") != null) {
                    DebugLog.logInfoDetail("xpush服务地址，xpushthirdpush=" + data.get("xpushthirdpush")
                            + ",xpushim=" + data.get("xpushim"));
                    String storedConfig = (data.get("xpushim")).trim()
                            + "@@" + data.get("xpushthirdpush").trim();
                    AppUtils.saveStringPref(context,
                            data.get("siteidOrSellerid"),
                            storedConfig);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
