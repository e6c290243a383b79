/*
 * Finds the settings layout's views and hands them to SettingsBinding, then runs a binding pass
 * that has nothing to update. The single dirty bit exists so hasPendingBindings reports true until
 * the first executeBindings clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvidor.mirror.R;
import app.ui.effect.OverscrollScrollView;

public class SettingsFragmentBinding extends SettingsBinding {
    /**
     * Views with these IDs go to slots 1 to 4 of the 5-slot array from mapBindings; the private
     * constructor casts by those slot numbers and takes slot 0 as the scroll container.
     */
    public static final SparseIntArray sViewsWithIds;
    public long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.modeGroup, 1);
        sViewsWithIds.put(R.id.modeTime, 2);
        sViewsWithIds.put(R.id.modeToday, 3);
        sViewsWithIds.put(R.id.modeRecommend, 4);
    }

    public SettingsFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sViewsWithIds));
    }

    private SettingsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] os) {
        super(bindingComponent, root, 0, (RadioButton) os[4],
                (RadioButton) os[2],
                (RadioButton) os[3], (RadioGroup) os[1],
                (OverscrollScrollView) os[0]);
        scrollContainer.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Bit 0x1 stands for the first bind; requestRebind schedules the pass that clears it.
        synchronized (this) {
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed local fields registered, there is never a field change to act on.
        return false;
    }

    @Override
    public void executeBindings() {
        // There is nothing to bind. Clearing the bits is enough to make hasPendingBindings() report false.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
