package app.chat.ui2;

import androidx.viewpager.widget.ViewPager;

import cn.xiaoneng.uiview.FaceRelativeLayout;

public class FaceDotsListener implements ViewPager.OnPageChangeListener {

    public final FaceRelativeLayout layout;

    public FaceDotsListener(FaceRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        if (layout.dotViews.size() > 1) {
            layout.dotViews.get(layout.currentIndex).setImageResource(R.drawable.ntalker_dot_normal);//原来的设为暗
            layout.dotViews.get(arg0).setImageResource(R.drawable.ntalker_dot_focused);//现在的设为亮
        }
        layout.currentIndex = arg0;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
