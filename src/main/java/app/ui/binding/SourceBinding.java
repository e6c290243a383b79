/*
 * Concrete binding for a device row that reacts to two variables and one LiveData.
 * setSourceViewModel (bit 0x2) decides the click listeners on four views. setSourceStateModel (bit
 * 0x4) and changes to its scanState LiveData (bit 0x1) decide the row's icon and title, and the
 * constructor's bit 0x8 forces both on the first pass. executeBindings reads scanState, treats
 * null or 0 as idle, and from that picks one of two drawable and string resource pairs.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.main.DeviceListFragment;
import app.main.MainViewModel;

public class SourceBinding extends BaseSourceBinding {
    public final android.widget.LinearLayout container;
    public final android.widget.ImageView iconView;
    public final android.widget.TextView titleLabel;
    public final android.widget.ImageView actionIcon;
    public final android.widget.TextView actionLabel;
    public SourceClickListenerB clickListenerB;
    public SourceClickListenerA clickListenerA;

    public SourceBinding(DataBindingComponent bindingComponent, View root) {
        // With no ids to map, all five slots come from binding tags: container, iconView,
        // titleLabel, actionIcon and actionLabel, in that order.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null));
    }
    private SourceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: id 0 is the scanState handled in executeBindings and
        // onChangeSourceStateModelScanState.
        super(bindingComponent, root, 1);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[1];
        this.iconView.setTag(null);
        this.titleLabel = (android.widget.TextView) bindings[2];
        this.titleLabel.setTag(null);
        this.actionIcon = (android.widget.ImageView) bindings[3];
        this.actionIcon.setTag(null);
        this.actionLabel = (android.widget.TextView) bindings[4];
        this.actionLabel.setTag(null);
        // registers this binding on its root view
        root.setTag(2131296415, this);
        synchronized(this) {
                // Bit 0x8 is the full-rebind bit; since it belongs to both the 0xa and 0xd masks,
                // the first pass runs the listener and state parts together.
                mDirtyFlags = 0x8L;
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
    public void setSourceViewModel(DeviceListFragment SourceViewModel) {
        this.mSourceViewModel = SourceViewModel;
        synchronized(this) {
            // Bit 0x2 feeds only the 0xa listener mask, so swapping the fragment leaves the icon
            // and title untouched.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public void setSourceStateModel(MainViewModel SourceStateModel) {
        this.mSourceStateModel = SourceStateModel;
        synchronized(this) {
            // Bit 0x4 feeds the 0xd state mask, so the next pass re-reads scanState and moves the
            // LiveData registration to the new model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one registered, in executeBindings, so any other id reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeSourceStateModelScanState((MutableLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSourceStateModelScanState(MutableLiveData SourceStateModelScanState, int fieldId) {
        // Only a fieldId of 0 marks bit 0x1; returning true lets the library schedule a rebind for
        // the new scanState value.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DeviceListFragment sourceViewModel = mSourceViewModel;
        MainViewModel sourceStateModel = mSourceStateModel;
        Integer scanStateValue = null;
        Drawable iconDrawable = null;
        SourceClickListenerB listenerB;
        SourceClickListenerA listenerA;

        // Mask 0xa is bits 0x2 and 0x8. For example, flags of 0x4 alone skip this branch, and the
        // listeners stay as last attached because the later 0xa check also fails.
        if ((dirtyFlags & 0xaL) != 0 && sourceViewModel != null) {
            listenerB = clickListenerB;
            if (listenerB == null) {
                listenerB = new SourceClickListenerB();
                clickListenerB = listenerB;
            }
            listenerB.viewModel = sourceViewModel;
            listenerA = clickListenerA;
            if (listenerA == null) {
                listenerA = new SourceClickListenerA();
                clickListenerA = listenerA;
            }
            listenerA.viewModel = sourceViewModel;
        } else {
            listenerB = null;
            listenerA = null;
        }
        // Mask 0xd combines 0x1, 0x4 and 0x8, so a LiveData change, a new state model or the first
        // pass each refresh the icon and title.
        long stateDirty = dirtyFlags & 0xdL;
        String titleText;
        if (stateDirty != 0) {
            LiveData scanState;
            if (sourceStateModel != null) {
                scanState = sourceStateModel.scanState;
            } else {
                scanState = null;
            }
            boolean idle = false;
            // Registers scanState as local field 0, replacing any earlier LiveData; passing null
            // drops the registration. The LiveData is only observed once a lifecycle owner is set
            // on this binding.
            updateLiveDataRegistration(0, scanState);
            if (scanState != null) {
                scanStateValue = (Integer) scanState.getValue();
            }
            // a missing value counts as state 0
            if ((scanStateValue == null ? 0 : scanStateValue.intValue()) == 0) {
                idle = true;
            }
            if (stateDirty != 0) {
                if (idle) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }
            // Example: a scan state of 2 is not 0, so the second resource of each pair is chosen;
            // null, 0 or a missing state model select the first.
            iconDrawable = AppCompatResources.getDrawable(iconView.getContext(), idle ? 2131230917 : 2131230916);
            titleText = titleLabel.getResources().getString(idle ? 2131886333 : 2131886334);
        } else {
            titleText = null;
        }
        // The icon and title are written under the same 0xd mask that computed them, so a pass
        // that skipped the state part never writes its null placeholders.
        if ((dirtyFlags & 0xdL) != 0) {
            this.iconView.setImageDrawable(iconDrawable);
            TextViewBindingAdapter.setText(this.titleLabel, titleText);
        }
        // When the fragment is null these calls attach null, removing the row's click handlers.
        if ((dirtyFlags & 0xaL) != 0) {
            this.iconView.setOnClickListener(listenerB);
            this.titleLabel.setOnClickListener(listenerB);
            this.actionIcon.setOnClickListener(listenerA);
            this.actionLabel.setOnClickListener(listenerA);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * iconView and titleLabel call toggleMute; actionIcon and actionLabel use
     * SourceClickListenerA. Both assume viewModel was set before the listener was attached.
     */
    public static class SourceClickListenerB implements View.OnClickListener {
        public DeviceListFragment viewModel;

        @Override
        public void onClick(android.view.View view) {
            this.viewModel.toggleMute();
        }
    }

    public static class SourceClickListenerA implements View.OnClickListener {
        public DeviceListFragment viewModel;

        @Override
        public void onClick(android.view.View view) {
            this.viewModel.stopMirror();
        }
    }

}
