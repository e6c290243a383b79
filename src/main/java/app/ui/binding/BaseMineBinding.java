/*
 * Declares the binding for the fragment_mine layout, with public fields for the avatar, three
 * setting rows and a version label. It holds a MineFragment variable set through setFragment and
 * offers an inflate factory, while a subclass does the view mapping and rebinding.
 */
package app.ui.binding;

import android.view.View;

import com.cyvidor.mirror.ui.main.MineFragment;

public abstract class BaseMineBinding extends androidx.databinding.ViewDataBinding {
    public final android.widget.ImageView avatarView;
    public final com.cyvidor.base.controls.SettingItemView settingOne;
    public final com.cyvidor.base.controls.SettingItemView settingTwo;
    public final com.cyvidor.base.controls.SettingItemView settingThree;
    public final android.widget.TextView versionLabel;
    /**
     * Last fragment passed to setFragment; the subclass reads it when it rebuilds the click
     * listeners.
     */
    public MineFragment mFragment;

    public BaseMineBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView avatarView
        , com.cyvidor.base.controls.SettingItemView settingOne
        , com.cyvidor.base.controls.SettingItemView settingTwo
        , com.cyvidor.base.controls.SettingItemView settingThree
        , android.widget.ImageView otherImage
        , android.widget.TextView versionLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.settingOne = settingOne;
        this.settingTwo = settingTwo;
        this.settingThree = settingThree;
        this.versionLabel = versionLabel;
    }

    public abstract void setFragment(MineFragment Fragment);

    public static final int STATIC_FLAGS = 0;

    public static BaseMineBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates fragment_mine with no binding component; the cast throws
        // ClassCastException if that layout's binding is not a BaseMineBinding.
        return (BaseMineBinding) inflateInternal(inflater, com.cyvidor.mirror.R.layout.fragment_mine, root, attachToRoot, null);
    }
}
