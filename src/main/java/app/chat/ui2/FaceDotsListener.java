package app.chat.ui2;

import cn.xiaoneng.uiview.FaceRelativeLayout;

public class FaceDotsListener implements b.z.a.b_2.h_2 {

    public final FaceRelativeLayout layout;

    public FaceDotsListener(FaceRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void c(int position) {
        if (layout.dotViews.size() > 1) {
            layout.dotViews.get(layout.currentIndex).setImageResource(R.drawable.ntalker_dot_normal);//原来的设为暗
            layout.dotViews.get(position).setImageResource(R.drawable.ntalker_dot_focused);//现在的设为亮
        }
        layout.currentIndex = position;
    }

    @Override
    public void b(int state) {

    }
}
