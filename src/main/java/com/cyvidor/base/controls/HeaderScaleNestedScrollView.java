/*
 * Scroll view that stretches a header when the user pulls down at the top and springs it back on
 * release. onFinishInflate takes the single child as contentView and that child's first child as
 * headerView. initialHeight is captured lazily and is the target of every spring-back. Direct
 * drags stretch the header in onTouchEvent, and overscroll from inner nested-scrolling children
 * stretches it in onNestedScroll. Both paths end in animateHeight when the finger lifts or the
 * nested scroll stops.
 */
package com.cyvidor.base.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

public class HeaderScaleNestedScrollView
  extends NestedScrollView
{
  public static String TAG = HeaderScaleNestedScrollView.class.getSimpleName();
  public ValueAnimator animator;
  public ViewGroup contentView;
  public boolean dragging = false;
  public float downY;
  public View headerView;
  /**
   * 0 means not yet captured. The value comes from the layout params rather than the measured
   * size, so it is a pixel height only when the header's height is set explicitly.
   */
  public int initialHeight = 0;
  
  public HeaderScaleNestedScrollView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  /**
   * Animates the header from the given height back to initialHeight over 200 ms. It cancels a
   * running animation first so two animators never write the same params.
   */
  public final void animateHeight(float paramFloat)
  {
    ValueAnimator localAnimator = this.animator;
    if ((localAnimator != null) && (localAnimator.isRunning())) {
      this.animator.cancel();
    }
    // The header must sit in a LinearLayout, or this cast throws ClassCastException.
    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
    this.animator = ValueAnimator.ofFloat(new float[] { paramFloat, this.initialHeight });
    this.animator.setDuration(200L);
    this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator)
      {
        float f = ((Float)paramAnonymousValueAnimator.getAnimatedValue()).floatValue();
        // Truncates the float, so intermediate heights round toward zero.
        layoutParams.height = ((int)f);
        HeaderScaleNestedScrollView.this.headerView.setLayoutParams(layoutParams);
      }
    });
    this.animator.start();
  }
  
  @Override
  public boolean dispatchNestedFling(float paramFloat1, float paramFloat2, boolean paramBoolean)
  {
    Log.i(TAG, "dispatchNestedFling");
    return true;
  }
  
  @Override
  public boolean dispatchNestedPreFling(float paramFloat1, float paramFloat2)
  {
    Log.i(TAG, "dispatchNestedPreFling");
    return true;
  }
  
  @Override
  public void onStopNestedScroll(View paramView, int paramInt)
  {
    Log.i(TAG, "onStopNestedScroll");
    super.onStopNestedScroll(paramView, paramInt);
    this.dragging = false;
    int height = this.headerView.getLayoutParams().height;
    if (height != this.initialHeight) {
      animateHeight(height);
    }
  }
  
  @Override
  public void onNestedPreScroll(View paramView, int paramInt1, int paramInt2, int[] paramArrayOfInt, int paramInt3)
  {
    super.onNestedPreScroll(paramView, paramInt1, paramInt2, paramArrayOfInt, paramInt3);
    // For upward scrolls (dy > 0), this view scrolls itself first while it still has room and
    // marks dy as consumed. For example, with content 2000 and view 800, it takes the whole delta
    // until scrollY reaches 1200.
    if ((paramInt2 > 0) && (getScrollY() < this.contentView.getMeasuredHeight() - getHeight()))
    {
      scrollBy(0, paramInt2);
      paramArrayOfInt[1] = paramInt2;
    }
  }
  
  @Override
  public void onNestedScroll(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int[] paramArrayOfInt)
  {
    // Downward overscroll at the very top grows the header by the unconsumed amount and reports it
    // consumed. For example, dyUnconsumed -15 makes the header 15 px taller.
    if ((getScrollY() == 0) && (paramInt4 < 0))
    {
      ViewGroup.LayoutParams localLayoutParams = this.headerView.getLayoutParams();
      localLayoutParams.height -= paramInt4;
      this.headerView.setLayoutParams(localLayoutParams);
      paramArrayOfInt[1] = paramInt4;
      return;
    }
    super.onNestedScroll(paramView, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramArrayOfInt);
  }
  
  @Override
  public boolean onStartNestedScroll(View paramView1, View paramView2, int paramInt1, int paramInt2)
  {
    Log.i(TAG, "onStartNestedScroll");
    // Capture happens on the first gesture, after layout params are final.
    if (this.initialHeight == 0) {
      this.initialHeight = this.headerView.getLayoutParams().height;
    }
    return super.onStartNestedScroll(paramView1, paramView2, paramInt1, paramInt2);
  }
  
  @Override
  public void onFinishInflate()
  {
    super.onFinishInflate();
    // Requires exactly this structure: one ViewGroup child whose first child is the header.
    this.contentView = ((ViewGroup)getChildAt(0));
    this.headerView = this.contentView.getChildAt(0);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    Log.d(TAG, "onTouchEvent");
    if (this.initialHeight == 0) {
      this.initialHeight = this.headerView.getLayoutParams().height;
    }
    int action = paramMotionEvent.getAction();
    boolean consumed = false;
    // The first move at the top only records downY. Later moves set the height to the initial
    // height plus the pull distance, e.g. 300 + 120 = 420.
    if (action == MotionEvent.ACTION_MOVE)
    {
      // Stretching is considered only while scrolled to the top. Elsewhere, moves fall through to
      // normal scrolling.
      if (getScrollY() == 0)
      {
        if (!this.dragging)
        {
          this.dragging = true;
          this.downY = paramMotionEvent.getY();
        }
        else
        {
          float f = paramMotionEvent.getY() - this.downY;
          // Dragging above the starting point is not a stretch, so it is left to the superclass.
          if (f >= 0.0F)
          {
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.headerView.getLayoutParams();
            localLayoutParams.height = ((int)(this.initialHeight + f));
            this.headerView.setLayoutParams(localLayoutParams);
            consumed = true;
          }
        }
      }
    }
    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
    {
      // Clearing dragging makes the next gesture record a fresh downY.
      this.dragging = false;
      int height = this.headerView.getLayoutParams().height;
      if (height != this.initialHeight) {
        animateHeight(height);
      }
    }
    // Consumed moves skip the superclass so the view does not also scroll while stretching.
    if (consumed) {
      return true;
    }
    return super.onTouchEvent(paramMotionEvent);
  }
}
