/*
 * An ImageView with only the two-argument constructor, the one layout inflation calls, so it is
 * made from XML.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar and thumbnail view of the chat rows' layouts.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
