/*
 * Lazy singleton created under a lock. getInstance makes it empty, so context, dataMap and
 * preferences stay null and initialized stays false until a caller fills them.
 */
package app.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 全局配置：应用上下文、进程内数据和设置
 */
public class AppConfig {
    public static AppConfig instance;
    public boolean initialized = false;
    public Context context;
    public Map<String, Object> dataMap;
    public SharedPreferences preferences;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
