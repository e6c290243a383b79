/*
 * Adds an elastic edge to NestedScrollView. When the content is scrolled to its top or bottom,
 * further vertical drags move the first child by the finger's distance instead of scrolling it. On
 * release, a spring brings the child's translationY back to 0. onFinishInflate must run before any
 * touch, because onTouchEvent and springBack both use contentView. The drag state is kept in
 * dragging and touchStartY: both are set on the first move at an edge, and dragging is cleared on
 * leaving the edge, on release or on cancel.
 */
package app.ui.effect;

import android.content.Context;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import androidx.dynamicanimation.animation.AnimationHandler;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * 支持过度滚动回弹效果的 NestedScrollView
 */
public class OverscrollScrollView extends NestedScrollView {
    public boolean dragging = false;
    public View contentView;
    /**
     * Y of the first move event seen at an edge; the translation is measured from here, not from
     * ACTION_DOWN.
     */
    public float touchStartY = 0;

    public OverscrollScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOverScroll();
    }

    public OverscrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initOverScroll();
    }

    // 关闭系统自带的过度滚动效果，由本类自行处理。
    public final void initOverScroll() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // 创建终点为 0 的弹簧动画并启动，使内容视图的 Y 位移回弹到原位
    public final void springBack() {
        // Targets the first child's translationY with a spring that ends at 0. The code that
        // follows runs the spring's start sequence by working directly on the animation's fields.
        SpringAnimation animation = new SpringAnimation(contentView, DynamicAnimation.TRANSLATION_Y, 0.0F);
        SpringForce spring = animation.mSpring;
        // The spring must exist, and its end point, 0 here, must lie within the animation's value
        // range.
        if (spring == null) {
            throw new UnsupportedOperationException("Incomplete SpringAnimation: Either final position or a spring force needs to be set.");
        }
        double finalPosition = (float) spring.mFinalPosition;
        if (finalPosition > Float.MAX_VALUE) {
            throw new UnsupportedOperationException("Final position of the spring cannot be greater than the max value.");
        }
        if (finalPosition < animation.mMinValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be less than the min value.");
        }
        // Worked number: if animation.mMinVisibleChange is -2, spring.mValueThreshold becomes 1.5 and
        // spring.mVelocityThreshold becomes 93.75.
        spring.mVelocityThreshold = (spring.mValueThreshold = Math.abs((double) (animation.mMinVisibleChange * 0.75F))) * 62.5;
        // Frames come from the main thread's Choreographer, so starting the animation from any
        // other thread throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
        if (!animation.mRunning) {
            animation.mRunning = true;
            // The start value is the view's current translationY, which is the offset left by the
            // drag.
            float startValue = animation.mProperty.getValue(animation.mTarget);
            animation.mValue = startValue;
            if (startValue > Float.MAX_VALUE || startValue < animation.mMinValue) {
                throw new IllegalArgumentException("Starting value need to be in between min value and max value");
            }
            AnimationHandler handler = AnimationHandler.getInstance();
            // With no animation registered yet, one Choreographer frame callback is posted to
            // begin stepping frames.
            if (handler.mAnimationCallbacks.size() == 0) {
                if (handler.mProvider == null) {
                    handler.mProvider = new AnimationHandler.FrameCallbackProvider16(handler.mCallbackDispatcher);
                }
                AnimationHandler.FrameCallbackProvider16 frameProvider = handler.mProvider;
                frameProvider.mChoreographer.postFrameCallback(frameProvider.mChoreographerCallback);
            }
            // Adding only when absent keeps the animation from being stepped twice per frame.
            if (!handler.mAnimationCallbacks.contains(animation)) {
                handler.mAnimationCallbacks.add(animation);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is ever moved, since this container holds a single direct child.
        contentView = getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 0.监听触摸事件获取到触摸坐标。
        // 1.通过getScrollY（） 获取ScrollView滚动的 Y 偏移量，当offset 为0 的时候，说明ScrollView 已经滑动到顶部，否则 则返回原来的onTouchEvent() 结果。
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int scrollY = getScrollY();//返回应用程序空间的容器滚动条的当前垂直位置。
            if (scrollY == 0) {//位于容器滚动顶部了
                if (!dragging) {// 3.如果dragging false，则设置 dragging true并记录初始位置。
                    dragging = true;
                    touchStartY = ev.getY();//返回相对于视图顶部的事件点的Y维度。
                } else {
                    float translationFloat = ev.getY() - touchStartY;// 2.如果有新的移动坐标，则计算坐标差。
                    // 4.如果dragging 值为 true，且坐标差大于0（表示继续顶部下拉事件），则修改Content View 的位移为坐标差，返回true;
                    // 5.如果坐标差小于 0，则交给默认的滚动逻辑处理（返回super.onTouchEvent(ev)）。
                    //  如果这时内容视图不低于当前View高度，就不再让它移动了
                    if (translationFloat >= 0 || contentView.getHeight() < getHeight()) {
                        contentView.setTranslationY(translationFloat);
                        return true;
                    }
                }
            } else if (contentView.getHeight() - getHeight() == scrollY) {// 6.用同样的方式处理底部的滑动事件。
                if (!dragging) {
                    dragging = true;
                    touchStartY = ev.getY();
                } else {
                    float translationFloat = ev.getY() - touchStartY;
                    // At the bottom only upward drags, which give a negative delta, pull the
                    // content; a downward drag falls through to super and scrolls.
                    if (translationFloat <= 0) {
                        contentView.setTranslationY(translationFloat);
                        return true;
                    }
                }
            } else {
                // Leaving both edges resets dragging, so coming back to an edge records a new
                // start point.
                dragging = false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction()
                == MotionEvent.ACTION_CANCEL) {// 7.最后再处理手指松开或取消触摸事件，还原 dragging值为 false，
            // 同时判断当前内容视图位移是否已经回到原处，如果没有的话，还原位移。
            dragging = false;
            // A plain scroll leaves translationY at 0, so no spring is created for it.
            if (contentView.getTranslationY() != 0) {
                springBack();
            }
        }
        // 8.如果以上逻辑都不处理，则交给默认的下拉逻辑处理。返回 super.onTouchEvent(ev)；
        return super.onTouchEvent(ev);
    }
}
