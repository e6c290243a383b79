/*
 * Holds the radio group and scroll container of the settings layout for a binding subclass; no
 * variables are bound.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.ui.effect.OverscrollScrollView;

public abstract class SettingsBinding extends ViewDataBinding {
    @NonNull
    public final RadioGroup modeGroup;
    @NonNull
    public final OverscrollScrollView scrollContainer;
    public static final int DEFAULT_FLAGS = 0;

    public SettingsBinding(Object bindingComponent, View root, int buildFlags,
                           RadioButton modeRecommend, RadioButton modeTime, RadioButton modeToday, RadioGroup modeGroup, OverscrollScrollView scrollContainer) {
        // buildFlags is the observed local field count, and SettingsFragmentBinding passes 0. Of
        // the views passed in, only modeGroup and scrollContainer are kept as fields.
        super(bindingComponent, root, buildFlags);
        this.modeGroup = modeGroup;
        this.scrollContainer = scrollContainer;
    }
}
