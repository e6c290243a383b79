/*
 * Keeps the face ViewPager off its first and last pages by sending those selections inward, and
 * stores the selected page minus one as currentIndex. With five dots, selecting page 0 jumps to
 * page 1, and selecting page 4 sets currentIndex to 3 and jumps to page 3.
 */
package app.chat.ui2;

import androidx.viewpager.widget.ViewPager;

import cn.xiaoneng.uiview.FaceRelativeLayout;

public class FacePageLooper implements ViewPager.OnPageChangeListener {

    public final FaceRelativeLayout layout;

    public FacePageLooper(FaceRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        layout.currentIndex = position-1;
        if (position == layout.dotViews.size()-1 || position == 0) {
            if (position == 0) {
                layout.facePager.setCurrentItem(position+1);//滑到第一个page时跳到第二个page
            } else {
                layout.facePager.setCurrentItem(layout.currentIndex);//原来位置的cur对应的page向前滚到倒数第二个page
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
