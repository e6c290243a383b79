/*
 * Concrete binding that shows a ServerInfo's serverName in a label. setModel stores the model and
 * sets bit 0x1, the constructor sets 0x2 for a first pass, and executeBindings copies the name
 * when either bit is set.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.mirror.net.ServerInfo;

public class ModelBinding extends BaseViewModelBinding {
    public final android.widget.LinearLayout container;
    public final android.widget.TextView nameLabel;

    public ModelBinding(DataBindingComponent bindingComponent, View root) {
        // No ids are mapped, so both slots come from views the layout tags for binding: container
        // in slot 0 and nameLabel in slot 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null));
    }
    private ModelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.nameLabel = (android.widget.TextView) bindings[1];
        this.nameLabel.setTag(null);
        // registers this binding on its root view
        root.setTag(2131296415, this);
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setModel(ServerInfo Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelServerName = null;
        ServerInfo model = mModel;
        // A null model yields a null name, which clears the label. For example, setModel(info)
        // with serverName "Den" shows Den, and a later setModel(null) empties the label.
        if ((dirtyFlags & 0x3L) != 0) {
                    if(model != null) {
                        // The name is read once per pass, so later edits to serverName stay unseen
                        // until setModel or another rebind runs; nothing observes the model.
                        modelServerName = model.serverName;
                    }

            TextViewBindingAdapter.setText(this.nameLabel, modelServerName);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
