/*
 * Declares the binding type for a layout whose root is a ConstraintLayout holding a first tab
 * container with its icon and a radio group of three tab labels. The root is exposed as
 * rootLayout, and a subclass maps the views and runs the binding passes.
 */
package app.ui.binding;

import android.view.View;

public abstract class BaseConstraintBinding extends androidx.databinding.ViewDataBinding {
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public BaseConstraintBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , android.widget.FrameLayout tab1
        , android.widget.ImageView tab1Icon
        , android.widget.RadioButton tab1Label
        , android.widget.RadioButton tab2Label
        , android.widget.RadioButton tab3Label
        , android.widget.RadioGroup tabGroup
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }

}
