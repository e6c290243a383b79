package app.valuation.popup;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages come from the caller's list, which is not copied.
 */
public class PagerViewsAdapter extends b.z.a.a_2 {
    public List<View> pages;

    public PagerViewsAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int b() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

}
