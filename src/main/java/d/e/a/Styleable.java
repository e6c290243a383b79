package d.e.a;

import com.cyvidor.mirror.R;

/**
 * The styleables of the custom views (res/values/attrs.xml).
 */
public class Styleable {
    public static final int[] DiffuseView = R.styleable.DiffuseView;
    public static final int[] SettingItemView = R.styleable.SettingItemView;
}
