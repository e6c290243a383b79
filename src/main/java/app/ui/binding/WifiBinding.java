/*
 * Concrete binding for the fragment_wifimirror layout. setFragment marks bit 0x1 and the
 * constructor marks 0x2. Any pass with either bit rebuilds two cached listeners around the
 * fragment and attaches them to four views. A null fragment makes each of those views lose its
 * click handler.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.main.WifiMirrorFragment;

public class WifiBinding extends BaseWifiBinding {
    public static final SparseIntArray VIEW_IDS;
    static {
        // Three views found by id fill slots 5, 6 and 7; slots 0 to 4 come from binding tags.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(2131296893, 5);
        VIEW_IDS.put(R.id.statusLabel, 6);
        VIEW_IDS.put(R.id.actionLabel, 7);
    }
    public final android.widget.ImageView iconButton;
    public WifiClickListenerA clickListenerA;
    public WifiClickListenerB clickListenerB;

    public WifiBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, VIEW_IDS));
    }
    private WifiBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: contentLayout is slot 0, progressView 2,
        // iconView 3, detailLabel 4, the note view 5, statusLabel 6 and actionLabel 7, so each
        // cast must match its slot.
        super(bindingComponent, root, 0
            , (com.cyvidor.base.controls.DiffuseView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        this.progressView.setTag(null);
        this.contentLayout.setTag(null);
        this.iconView.setTag(null);
        // iconButton in slot 1 is kept only by this class, since the base constructor takes no
        // parameter for it.
        this.iconButton = (android.widget.ImageView) bindings[1];
        this.iconButton.setTag(null);
        this.detailLabel.setTag(null);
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
    public void setFragment(WifiMirrorFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Bit 0x1 is the only flag this setter adds; the rewiring happens when requestRebind's
        // scheduled pass runs executeBindings.
        notifyPropertyChanged(3);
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
        WifiMirrorFragment fragment = mFragment;
        WifiClickListenerA startListener = null;
        WifiClickListenerB stopListener;
        // Both listeners are allocated on first use and then reused with only their fragment
        // replaced, so repeated setFragment calls create no new objects.
        if ((dirtyFlags & 0x3L) != 0 && fragment != null) {
            startListener = clickListenerA;
            if (startListener == null) {
                startListener = new WifiClickListenerA();
                clickListenerA = startListener;
            }
            startListener.fragment = fragment;
            stopListener = clickListenerB;
            if (stopListener == null) {
                stopListener = new WifiClickListenerB();
                clickListenerB = stopListener;
            }
            stopListener.fragment = fragment;
        } else {
            // startListener was initialised to null, so only stopListener needs clearing here.
            stopListener = null;
        }
        // The mask again covers 0x1 and 0x2. For example, after setFragment(null) the flags are
        // 0x1, both listeners are null, and all four views drop their handlers.
        if ((dirtyFlags & 0x3L) != 0) {
            this.progressView.setOnClickListener(startListener);
            this.iconView.setOnClickListener(startListener);
            this.iconButton.setOnClickListener(stopListener);
            // statusLabel, actionLabel and the note view get no listener from this binding.
            this.detailLabel.setOnClickListener(startListener);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Both listeners assume fragment is non-null, which holds because executeBindings() sets it before attaching
     * them.
     */
    public static class WifiClickListenerA implements View.OnClickListener {
        public WifiMirrorFragment fragment;

        @Override
        public void onClick(android.view.View view) {
            this.fragment.startQrScan();
        }
    }

    public static class WifiClickListenerB implements View.OnClickListener {
        public WifiMirrorFragment fragment;

        @Override
        public void onClick(android.view.View view) {
            this.fragment.startDeviceSearch();
        }
    }

}
