/*
 * Concrete binding for the tab layout. It locates the root and six tab views, clears the root's
 * binding tag and registers itself on the root. It then schedules one rebind that only clears its
 * dirty flag, since the layout binds no variables or observables.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvidor.mirror.R;

public class ConstraintBinding extends BaseConstraintBinding {
    /**
     * Maps view ids to slots in the array returned by mapBindings; slot 0 is left for the root,
     * found through its binding tag.
     */
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.tab1, 1);
        VIEW_IDS.put(R.id.tab1Icon, 2);
        VIEW_IDS.put(R.id.tabGroup, 3);
        VIEW_IDS.put(R.id.tab1Label, 4);
        VIEW_IDS.put(R.id.tab3Label, 5);
        VIEW_IDS.put(R.id.tab2Label, 6);
    }

    public ConstraintBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root in slot 0 plus the six ids listed in VIEW_IDS.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, VIEW_IDS));
    }
    private ConstraintBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioGroup) bindings[3]
            );
        this.rootLayout.setTag(null);
        // registers this binding on its root view
        root.setTag(2131296415, this);
        synchronized(this) {
                // With no variables, bit 0x1 is the only flag and means rebind everything;
                // hasPendingBindings reports true until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // nothing is bound; only the pending flags are cleared
        synchronized(this) {
            mDirtyFlags = 0;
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
        // No observable fields are registered, so no change notification can schedule a rebind.
        return false;
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
