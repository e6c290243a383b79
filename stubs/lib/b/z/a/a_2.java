// Replaces androidx.viewpager.widget.PagerAdapter (b = getCount); instantiateItem adds page `position` to the pager.
package b.z.a;

import android.view.ViewGroup;

public abstract class a_2 {
    public a_2() {
    }

    public abstract int b();

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }
}
