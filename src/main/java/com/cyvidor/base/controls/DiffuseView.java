/*
 * Draws a ripple effect around a filled core circle, with an optional bitmap centred on the core.
 * The ripple is made of rings in the diffuse colour that grow outward and fade. Each ring is one
 * index in the parallel lists alphas and radii. Every onDraw call draws all rings and advances
 * each one by 3 of radius and 3 of alpha. It adds a fresh ring once the newest has travelled far
 * enough, and drops the oldest once ten exist. The animator is built here with a
 * DiffuseAnimatorListener that receives this view.
 */
package com.cyvidor.base.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvidor.mirror.R;
import app.ui.effect.DiffuseAnimatorListener;

import java.util.ArrayList;
import java.util.List;

public class DiffuseView
  extends View
{
  /**
   * Alpha of each ring, matched by index with radii. It starts with one opaque ring so the list is
   * never empty when onDraw reads its last element.
   */
  public List<Integer> alphas = new ArrayList();
  public Bitmap coreBitmap;
  public int coreColor = getResources().getColor(2131099681);
  public float coreRadius = 150.0F;
  public int diffuseColor = getResources().getColor(2131099751);
  public int diffuseWidth = 3;
  public ValueAnimator mValueAnimator;
  public float maxRadius = 255.0F;
  public Paint paint;
  /**
   * Extra radius beyond coreRadius for each ring, kept the same length as alphas.
   */
  public List<Integer> radii = new ArrayList();
  
  public DiffuseView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet, -1);
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.alphas.add(Integer.valueOf(255));
    this.radii.add(Integer.valueOf(0));
    // Cycles from 0 to 2 every 40 ms and repeats 90000000 times, which is about 41.7 days of
    // running once started.
    this.mValueAnimator = ValueAnimator.ofInt(new int[] { 0, 2 });
    this.mValueAnimator.setDuration(40L);
    this.mValueAnimator.setRepeatCount(90000000);
    this.mValueAnimator.addListener(new DiffuseAnimatorListener(this));
    // Attributes missing from the XML keep the defaults already assigned to the fields.
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.DiffuseView, -1, 0);
    this.diffuseColor = localTypedArray.getColor(0, this.diffuseColor);
    this.coreColor = localTypedArray.getColor(1, this.coreColor);
    this.coreRadius = localTypedArray.getDimension(3, this.coreRadius);
    this.diffuseWidth = localTypedArray.getInt(5, this.diffuseWidth);
    this.maxRadius = localTypedArray.getDimension(4, this.maxRadius);
    // -1 means no image attribute, so coreBitmap stays null and onDraw skips the bitmap.
    int i = localTypedArray.getResourceId(2, -1);
    if (i != -1) {
      this.coreBitmap = BitmapFactory.decodeResource(getResources(), i);
    }
    localTypedArray.recycle();
  }
  
  @Override
  public void invalidate()
  {
    // Redraws are dropped while the window lacks focus. Because onDraw is what advances the rings,
    // the ripple freezes instead of jumping ahead.
    if (hasWindowFocus()) {
      super.invalidate();
    }
  }
  
  @Override
  public void onDraw(Canvas paramCanvas)
  {
    this.paint.setColor(this.diffuseColor);
    int i = 0;
    while (i < this.alphas.size())
    {
      int alpha = this.alphas.get(i);
      this.paint.setAlpha(alpha);
      int growth = this.radii.get(i);
      // The paint keeps its default fill style, so each ring is a filled disc that is overdrawn by
      // the core drawn at the end.
      paramCanvas.drawCircle(getWidth() / 2, getHeight() / 2, this.coreRadius + growth, this.paint);
      // A ring stops changing once it is fully transparent or has grown to maxRadius. It stays in
      // the lists until it is evicted below.
      if ((alpha > 0) && (growth < this.maxRadius))
      {
        // Clamps at zero so Paint never gets a negative alpha. For example, 2 becomes 0 rather
        // than -1.
        if (alpha - 3 > 0) {
          alpha -= 3;
        } else {
          alpha = 0;
        }
        this.alphas.set(i, Integer.valueOf(alpha));
        this.radii.set(i, Integer.valueOf(growth + 3));
      }
      i += 1;
    }
    // A new ring spawns when the newest reaches maxRadius / diffuseWidth. With the defaults that
    // is 255 / 3 = 85, reached at growth 87 after 29 frames. A diffuseWidth of 0 gives Infinity,
    // so no further ring is ever added.
    if (this.radii.get(this.radii.size() - 1) >= this.maxRadius / this.diffuseWidth)
    {
      this.alphas.add(Integer.valueOf(255));
      this.radii.add(Integer.valueOf(0));
    }
    // Removal happens only at ten entries, so the lists hold nine rings after each frame and never
    // empty.
    if (this.radii.size() >= 10)
    {
      this.radii.remove(0);
      this.alphas.remove(0);
    }
    // Restores full opacity so the core and bitmap are not drawn with the last ring's alpha.
    this.paint.setAlpha(255);
    this.paint.setColor(this.coreColor);
    paramCanvas.drawCircle(getWidth() / 2, getHeight() / 2, this.coreRadius, this.paint);
    if (this.coreBitmap != null) {
      paramCanvas.drawBitmap(this.coreBitmap, getWidth() / 2 - this.coreBitmap.getWidth() / 2, getHeight() / 2 - this.coreBitmap.getHeight() / 2, this.paint);
    }
  }
  
  /**
   * None of these setters calls invalidate. The new value shows on the next draw.
   */
  public void setColor(int paramInt)
  {
    this.diffuseColor = paramInt;
  }
  
  public void setCoreColor(int paramInt)
  {
    this.coreColor = paramInt;
  }
  
  public void setCoreImage(int paramInt)
  {
    // Decodes the resource synchronously on the calling thread and replaces any earlier bitmap.
    this.coreBitmap = BitmapFactory.decodeResource(getResources(), paramInt);
  }
  
  public void setCoreRadius(int paramInt)
  {
    this.coreRadius = paramInt;
  }
  
  public void setDiffuseWidth(int paramInt)
  {
    this.diffuseWidth = paramInt;
  }
  
  public void setMaxRadius(int paramInt)
  {
    this.maxRadius = paramInt;
  }
}
