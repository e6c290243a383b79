package galroren.siteconfig;

import java.util.Map;

/**
 * @Describe 更新回调函数
 */
public interface SiteConfigListener {
    /**
     * 更新完成
     * @param siteid
     * @param data
     */
    void onResult(String siteid, Map<String, String> data);
}
