/*
 * ViewPager adapter over a fixed list of page views. Each page is added to the container when it
 * is instantiated and is returned as its own key.
 */
package app.valuation.popup;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PagerViewsAdapter extends PagerAdapter {
    public List<View> pages;

    public PagerViewsAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

}
