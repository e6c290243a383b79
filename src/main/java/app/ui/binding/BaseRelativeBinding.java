/*
 * Declares a binding for a layout built around a RelativeLayout; it exposes no view fields and no
 * variables of its own.
 */
package app.ui.binding;

import android.view.View;

public abstract class BaseRelativeBinding extends androidx.databinding.ViewDataBinding {

    public BaseRelativeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.RelativeLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
