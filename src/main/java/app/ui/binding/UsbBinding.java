/*
 * Concrete binding for the fragment_usbmirror layout that wires one click. setFragment marks bit
 * 0x1 and the constructor marks 0x2. Each pass with either bit points a cached UsbClickListener at
 * the fragment and attaches it to statusLabel, whose clicks then call openTutorial.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvidor.mirror.ui.main.UsbMirrorFragment;

public class UsbBinding extends BaseUsbBinding {
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        // Two views found by id fill slots 2 and 3; slots 0 and 1, the container and statusLabel,
        // come from binding tags.
        VIEW_IDS.put(2131296878, 2);
        VIEW_IDS.put(2131296937, 3);
    }
    public final android.widget.LinearLayout container;
    public UsbClickListener clickListener;

    public UsbBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, VIEW_IDS));
    }
    private UsbBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes the divider, slot 1 becomes statusLabel and slot 3 becomes detailLabel.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        // Only the tag-mapped views have their tags cleared; the divider and detailLabel were
        // found by id.
        this.statusLabel.setTag(null);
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
    public void setFragment(UsbMirrorFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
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
        UsbMirrorFragment fragment = mFragment;
        UsbClickListener fragmentClickListener = null;
        // With a null fragment the listener stays null. For example, setFragment(null) leaves
        // flags of 0x1, so the next pass removes statusLabel's click handler.
        if ((dirtyFlags & 0x3L) != 0 && fragment != null) {
            fragmentClickListener = clickListener;
            if (fragmentClickListener == null) {
                fragmentClickListener = new UsbClickListener();
                clickListener = fragmentClickListener;
            }
            fragmentClickListener.fragment = fragment;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs under the same mask even without a fragment, so a listener for an earlier
            // fragment is never left attached.
            this.statusLabel.setOnClickListener(fragmentClickListener);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    public static class UsbClickListener implements View.OnClickListener {
        public UsbMirrorFragment fragment;

        @Override
        public void onClick(android.view.View view) {
            this.fragment.openTutorial();
        }
    }

}
