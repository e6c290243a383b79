// Replaces androidx.constraintlayout.widget.ConstraintLayout with a RelativeLayout: children place themselves with RelativeLayout's android:layout_* attributes.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Constraint attributes are ignored here; ConstraintLayout positions children by them.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
