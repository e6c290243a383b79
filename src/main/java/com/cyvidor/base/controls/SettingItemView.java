/*
 * Settings row that inflates a fixed layout into itself and fills it from XML attributes. The XML
 * supplies the title, description, title colour resource and an optional icon. The setters update
 * the same child views and keep the matching fields in step.
 */
package com.cyvidor.base.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.mirror.R;

public class SettingItemView
  extends FrameLayout
{
  public String description;
  public TextView descriptionView;
  public int iconResId;
  public ImageView iconView;
  public String title;
  public int titleColor;
  public TextView titleView;
  
  public SettingItemView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet, 0);
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.SettingItemView);
    this.title = localTypedArray.getString(2);
    this.description = localTypedArray.getString(0);
    // Both titleColor and iconResId use 0 for "not set". titleColor is a colour resource id,
    // resolved through getColor below.
    this.titleColor = localTypedArray.getResourceId(3, 0);
    this.iconResId = localTypedArray.getResourceId(1, 0);
    // attachToRoot is true, so the inflated views become children of this frame and the
    // findViewById calls below can reach them.
    LayoutInflater.from(paramContext).inflate(2131492928, this, true);
    findViewById(2131296592);
    this.iconView = ((ImageView)findViewById(2131296538));
    this.titleView = ((TextView)findViewById(2131296556));
    this.descriptionView = ((TextView)findViewById(2131296903));
    // Missing or empty strings leave whatever text the layout defines.
    if (!TextUtils.isEmpty(this.title)) {
      this.titleView.setText(this.title);
    }
    if (!TextUtils.isEmpty(this.description)) {
      this.descriptionView.setText(this.description);
    }
    if (this.titleColor != 0) {
      this.titleView.setTextColor(getResources().getColor(this.titleColor));
    }
    // The icon is made visible only when a resource is given. Otherwise the layout's own
    // visibility stands.
    if (this.iconResId != 0)
    {
      this.iconView.setVisibility(View.VISIBLE);
      this.iconView.setImageResource(this.iconResId);
    }
  }
  
  public void setDes(String paramString)
  {
    this.descriptionView.setText(paramString);
    this.description = paramString;
  }
  
  public void setIcon(int paramInt)
  {
    // Ids of 0 or below hide the icon entirely instead of loading a resource.
    if (paramInt <= 0)
    {
      this.iconView.setVisibility(View.GONE);
      return;
    }
    this.iconView.setVisibility(View.VISIBLE);
    this.iconView.setImageResource(paramInt);
  }
  
  public void setTitle(String paramString)
  {
    this.titleView.setText(paramString);
    this.title = paramString;
  }
}
