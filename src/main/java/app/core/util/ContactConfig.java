/*
 * Contact settings: a flag that is off by default and a fixed chat link built once when the class
 * loads.
 */
package app.core.util;

import java.util.Locale;

/**
 * 联系客服相关的配置
 */
public class ContactConfig {
    public static boolean enabled = false;

    /**
     * QQ 客服跳转链接
     */
    public static final String QQ_URL = String.format(Locale.getDefault(),
            "https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true");
}
