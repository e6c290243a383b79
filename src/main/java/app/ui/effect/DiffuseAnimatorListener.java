/*
 * Animator listener that asks a DiffuseView to redraw when its animation starts and on each
 * repeat; end and cancel request no redraw.
 */
package app.ui.effect;

import android.animation.Animator;

import com.cyvidor.base.controls.DiffuseView;

/**
 * 扩散效果动画监听器，在动画开始和重复时刷新扩散视图
 */
public class DiffuseAnimatorListener implements Animator.AnimatorListener {
    public final DiffuseView view;

    public DiffuseAnimatorListener(DiffuseView view) {
        this.view = view;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        view.invalidate();
    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // 实际启动绘制
        view.invalidate();
    }
}
