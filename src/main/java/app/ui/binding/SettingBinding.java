/*
 * Concrete binding for the settings screen. setTitle stores the string and marks bit 0x1, the
 * constructor marks 0x2, and each scheduled pass copies the title into titleLabel when either bit
 * is set. The two setting rows are located and exposed but carry no bindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyvidor.mirror.R;

public class SettingBinding extends BaseSettingBinding {
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        // The ids map the second row to slot 2 and the first row to slot 3; slots 0 and 1, the
        // scroll view and the title label, come from binding tags.
        VIEW_IDS.put(R.id.secondSetting, 2);
        VIEW_IDS.put(R.id.firstSetting, 3);
    }
    public final com.cyvidor.base.controls.HeaderScaleNestedScrollView scrollView;
    public final android.widget.TextView titleLabel;

    public SettingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, VIEW_IDS));
    }
    private SettingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // firstItem takes slot 3 and secondItem takes slot 2, matching the VIEW_IDS entries rather
        // than the field order.
        super(bindingComponent, root, 0
            , (com.cyvidor.base.controls.SettingItemView) bindings[3]
            , (com.cyvidor.base.controls.SettingItemView) bindings[2]
            );
        this.scrollView = (com.cyvidor.base.controls.HeaderScaleNestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.titleLabel = (android.widget.TextView) bindings[1];
        this.titleLabel.setTag(null);
        // registers this binding on its root view
        root.setTag(2131296415, this);
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once per pass; a title set between passes is applied on the next one, because
        // setTitle sets the flag before scheduling.
        String title = mTitle;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null title clears the label.
            TextViewBindingAdapter.setText(this.titleLabel, title);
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
    public void setTitle(String Title) {
        this.mTitle = Title;
        synchronized(this) {
            // Marking under the lock pairs with executeBindings taking and zeroing the flags, so a
            // title set during a pass keeps its bit for the following pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
