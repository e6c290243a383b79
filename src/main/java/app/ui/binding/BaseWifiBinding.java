/*
 * Declares the binding for the fragment_wifimirror layout: six view fields set once by the
 * constructor, the WifiMirrorFragment variable held for the subclass, and an inflate factory that
 * returns the layout's binding cast to this type. The concrete subclass decides which views
 * forward clicks to the fragment.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cyvidor.base.controls.DiffuseView;
import com.cyvidor.mirror.ui.main.WifiMirrorFragment;

/**
 * WifiBinding wires progressView, iconView and detailLabel to startQrScan and its own
 * iconButton to startDeviceSearch.
 */
public abstract class BaseWifiBinding extends ViewDataBinding {

    public BaseWifiBinding(Object _bindingComponent, View _root, int _localFieldCount
        , DiffuseView progressView
        , LinearLayout contentLayout
        , ImageView iconView
        , TextView statusLabel
        , TextView detailLabel
        , TextView actionLabel
        , TextView note
    ){
        super(_bindingComponent, _root, _localFieldCount);
        this.progressView = progressView;
        this.contentLayout = contentLayout;
        this.iconView = iconView;
        this.statusLabel = statusLabel;
        this.detailLabel = detailLabel;
        this.actionLabel = actionLabel;
    }
    public final com.cyvidor.base.controls.DiffuseView progressView;
    public final android.widget.LinearLayout contentLayout;
    public final android.widget.ImageView iconView;
    public final android.widget.TextView statusLabel;
    public final android.widget.TextView detailLabel;
    public final android.widget.TextView actionLabel;
    public abstract void setFragment(WifiMirrorFragment Fragment);

    /**
     * Holds the fragment from the last setFragment call, read when the click listeners are
     * rebuilt.
     */
    public WifiMirrorFragment mFragment;

    public static final int STATIC_FLAGS = 0;

    public static BaseWifiBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // The cast throws ClassCastException if fragment_wifimirror's binding is not a
        // BaseWifiBinding.
        return (BaseWifiBinding) inflateInternal(inflater, com.cyvidor.mirror.R.layout.fragment_wifimirror, root, attachToRoot, null);
    }
}
