/*
 * Declares the binding for the fragment_usbmirror layout, exposing a divider and two labels and
 * holding the UsbMirrorFragment given to setFragment. It also offers an inflate factory that
 * returns the layout's binding cast to this type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cyvidor.mirror.ui.main.UsbMirrorFragment;

public abstract class BaseUsbBinding extends ViewDataBinding {

    public BaseUsbBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View divider
        , TextView statusLabel
        , TextView detailLabel
    ){
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.statusLabel = statusLabel;
        this.detailLabel = detailLabel;
    }
    public final View divider;
    public final TextView statusLabel;
    public final TextView detailLabel;
    public abstract void setFragment(UsbMirrorFragment Fragment);

    /**
     * Read by the subclass during rebinding to point its click listener at this fragment.
     */
    public UsbMirrorFragment mFragment;

    public static final int STATIC_FLAGS = 0;

    public static BaseUsbBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // The cast throws ClassCastException if the fragment_usbmirror binding is not a
        // BaseUsbBinding.
        return (BaseUsbBinding) inflateInternal(inflater, com.cyvidor.mirror.R.layout.fragment_usbmirror, root, attachToRoot, null);
    }
}
