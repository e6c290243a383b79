/*
 * Concrete binding for a scrolling page with a title label. It finds the scroll view, the label
 * and a RelativeLayout, registers itself on the root, and on its first pass sets the title text to
 * null. With no variables to set, bit 0x2 from the constructor is the only flag that reaches
 * executeBindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyvidor.mirror.R;

public class RelativeScrollBinding extends BaseRelativeBinding {
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        // The RelativeLayout is found by id into slot 2; slots 0 and 1 come from the binding tags
        // on the scroll view and the title label.
        VIEW_IDS.put(R.id.root, 2);
    }
    public final com.cyvidor.base.controls.HeaderScaleNestedScrollView scrollView;
    public final android.widget.TextView titleLabel;

    public RelativeScrollBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, VIEW_IDS));
    }
    private RelativeScrollBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[2]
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
        // Bit 0x1 is never set in this class, so this branch runs on the constructor's pass and on
        // any later full invalidation.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleLabel, null);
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never reports a change.
        return false;
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
