/*
 * Declares a binding with one ServerInfo variable, which the subclass's setModel stores in mModel
 * so that its bindings can read the model's fields.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.mirror.net.ServerInfo;

public abstract class BaseViewModelBinding extends ViewDataBinding {

    public BaseViewModelBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);

    }

    public abstract void setModel(ServerInfo Model);

    public ServerInfo mModel;

    public static final int STATIC_FLAGS = 0;
}
