package app.chat.ui2;

import androidx.viewpager.widget.ViewPager;

import cn.xiaoneng.uiview.FaceRelativeLayout;

public class FacePageLooper implements ViewPager.OnPageChangeListener {

    public final FaceRelativeLayout layout;

    public FacePageLooper(FaceRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        layout.currentIndex = arg0-1;
        if (arg0 == layout.dotViews.size()-1 || arg0 == 0) {
            if (arg0 == 0) {
                layout.facePager.setCurrentItem(arg0+1);//滑到第一个page时跳到第二个page
            } else {
                layout.facePager.setCurrentItem(layout.currentIndex);//原来位置的cur对应的page向前滚到倒数第二个page
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
