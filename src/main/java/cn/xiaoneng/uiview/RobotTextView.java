/*
 * A TextView with only the two-argument constructor, the one layout inflation calls, so it is made
 * from XML.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the robot's option list in the agent's text row.
 */
public class RobotTextView extends TextView {

    public RobotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
