/*
 * Declares the binding for a settings screen with two setting rows and a title string. Subclasses
 * apply the title to their views when setTitle marks it changed.
 */
package app.ui.binding;

import android.view.View;

public abstract class BaseSettingBinding extends androidx.databinding.ViewDataBinding {
    public final com.cyvidor.base.controls.SettingItemView firstItem;
    public final com.cyvidor.base.controls.SettingItemView secondItem;
    /**
     * Title last given to setTitle; null until the first call.
     */
    public String mTitle;

    public BaseSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.cyvidor.base.controls.SettingItemView firstItem
        , com.cyvidor.base.controls.SettingItemView secondItem
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    public abstract void setTitle(String Title);

    public static final int DEFAULT_STATE = 0;
}
