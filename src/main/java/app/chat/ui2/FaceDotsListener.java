package app.chat.ui2;

import cn.xiaoneng.uiview.FaceRelativeLayout;

public class FaceDotsListener implements b.z.a.b_2.h_2 {

    public final FaceRelativeLayout layout;

    public FaceDotsListener(FaceRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void a(int i, float v, int i2) {

    }

    @Override
    public void c(int arg0) {
        if (layout.dotViews.size() > 1) {
            layout.dotViews.get(layout.currentIndex).setImageResource(R.drawable.ntalker_dot_normal);//原来的设为暗
            layout.dotViews.get(arg0).setImageResource(R.drawable.ntalker_dot_focused);//现在的设为亮
        }
        layout.currentIndex = arg0;
    }

    @Override
    public void b(int arg0) {

    }
}
