// Replaces androidx.viewpager.widget.PagerAdapter; instantiateItem adds page `position` to the pager.
package androidx.viewpager.widget;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    public PagerAdapter() {
    }

    public abstract int getCount();

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }
}
