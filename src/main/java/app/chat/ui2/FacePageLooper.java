package app.chat.ui2;

import cn.xiaoneng.uiview.FaceRelativeLayout;

public class FacePageLooper implements b.z.a.b_2.h_2 {

    public final FaceRelativeLayout layout;

    public FacePageLooper(FaceRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void c(int position) {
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
    public void b(int state) {

    }
}
