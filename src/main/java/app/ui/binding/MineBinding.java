/*
 * Concrete binding for the fragment_mine layout that turns the MineFragment variable into click
 * listeners. setFragment marks bit 0x1 and the constructor marks 0x2 to force a first pass. When
 * either bit is set, executeBindings points four cached listener objects at the fragment and
 * attaches them to the avatar and the three setting rows. If the fragment is null, the rows get
 * null listeners instead. Each listener forwards its click to one MineFragment method.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.main.MineFragment;

public class MineBinding extends BaseMineBinding {
    /**
     * Slots 5 and 6 hold views found by id; slots 0 to 4 come from the views the layout tags for
     * binding.
     */
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(2131296943, 5);
        VIEW_IDS.put(R.id.otherImage, 6);
    }
    public final app.ui.effect.OverscrollScrollView scrollView;
    /**
     * The four listener objects are created on first need and then kept, so later rebinds only
     * swap their fragment reference.
     */
    public SettingsClickListenerB clickListenerB;
    public SettingsClickListenerC clickListenerC;
    public SettingsClickListenerA clickListenerA;
    public SettingsClickListenerD clickListenerD;

    public MineBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, VIEW_IDS));
    }
    private MineBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order and field order differ: settingOne is slot 4 and settingThree is slot 2, so
        // the casts below must keep this exact mapping.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.cyvidor.base.controls.SettingItemView) bindings[4]
            , (com.cyvidor.base.controls.SettingItemView) bindings[3]
            , (com.cyvidor.base.controls.SettingItemView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.avatarView.setTag(null);
        this.settingOne.setTag(null);
        this.settingTwo.setTag(null);
        this.settingThree.setTag(null);
        // The scroll view in slot 0 is kept only by this class, because the base constructor has
        // no parameter for it.
        this.scrollView = (app.ui.effect.OverscrollScrollView) bindings[0];
        this.scrollView.setTag(null);
        // registers this binding on its root view
        root.setTag(2131296415, this);
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing the flags under the lock lets setFragment mark new changes during
        // this pass without losing them to the reset.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MineFragment fragment = mFragment;
        SettingsClickListenerA listenerA = null;
        // Bits 0x1 (setFragment) and 0x2 (constructor) both affect the listeners. For example, a
        // pass after setFragment alone sees 0x1 and rebinds them, while a pass with flags 0
        // changes nothing.
        long fragmentDirty = dirtyFlags & 0x3L;
        SettingsClickListenerC listenerC;
        SettingsClickListenerD listenerD;
        SettingsClickListenerB listenerB;
        if (fragmentDirty != 0 && fragment != null) {
            listenerB = clickListenerB;
            if (listenerB == null) {
                listenerB = new SettingsClickListenerB();
                clickListenerB = listenerB;
            }
            listenerB.fragment = fragment;
            listenerC = clickListenerC;
            if (listenerC == null) {
                listenerC = new SettingsClickListenerC();
                clickListenerC = listenerC;
            }
            listenerC.fragment = fragment;
            listenerA = clickListenerA;
            if (listenerA == null) {
                listenerA = new SettingsClickListenerA();
                clickListenerA = listenerA;
            }
            listenerA.fragment = fragment;
            listenerD = clickListenerD;
            if (listenerD == null) {
                listenerD = new SettingsClickListenerD();
                clickListenerD = listenerD;
            }
            listenerD.fragment = fragment;
        } else {
            listenerC = null;
            listenerB = null;
            listenerD = null;
        }
        // Runs even when fragment is null, so the listeners left null above clear every click
        // handler instead of keeping ones bound to an earlier fragment.
        if (fragmentDirty != 0) {
            // avatarView calls openOnlineService, settingOne calls openSettings, settingTwo calls
            // openAbout and settingThree calls onScanClick.
            this.avatarView.setOnClickListener(listenerA);
            this.settingOne.setOnClickListener(listenerD);
            this.settingTwo.setOnClickListener(listenerC);
            this.settingThree.setOnClickListener(listenerB);
        }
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
    public void setFragment(MineFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x1 only marks the change; the listeners are rewired in executeBindings once
            // requestRebind's scheduled pass runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so only setFragment or the constructor can make a
        // rebind do work.
        return false;
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * onClick assumes fragment is non-null; this holds because executeBindings() only attaches a listener after
     * setting its fragment.
     */
    public static class SettingsClickListenerB implements View.OnClickListener {
        public MineFragment fragment;

        @Override
        public void onClick(android.view.View view) {
            this.fragment.onScanClick();
        }
    }

    public static class SettingsClickListenerC implements View.OnClickListener {
        public MineFragment fragment;

        @Override
        public void onClick(android.view.View view) {
            this.fragment.openAbout();
        }
    }

    public static class SettingsClickListenerA implements View.OnClickListener {
        public MineFragment fragment;

        @Override
        public void onClick(android.view.View view) {
            this.fragment.openOnlineService();
        }
    }

    public static class SettingsClickListenerD implements View.OnClickListener {
        public MineFragment fragment;

        @Override
        public void onClick(android.view.View view) {
            this.fragment.openSettings();
        }
    }

}
