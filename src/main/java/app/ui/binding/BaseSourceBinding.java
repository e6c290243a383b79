/*
 * Declares a binding with two variables, a DeviceListFragment and a MainViewModel. Each is held in
 * a public field and set through an abstract setter that subclasses implement to schedule a
 * rebind.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.main.DeviceListFragment;
import app.main.MainViewModel;

public abstract class BaseSourceBinding extends ViewDataBinding {

    public BaseSourceBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);

    }

    public abstract void setSourceViewModel(DeviceListFragment SourceViewModel);

    public DeviceListFragment mSourceViewModel;

    public abstract void setSourceStateModel(MainViewModel SourceStateModel);

    public MainViewModel mSourceStateModel;

    public static final int STATIC_FLAGS = 0;
}
