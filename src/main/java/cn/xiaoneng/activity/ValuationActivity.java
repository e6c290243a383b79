/*
 * Lets the visitor rate the service and write a suggestion before the chat window gets its result.
 * Each choice view sits in choices at its own mode number, so updateMode can select one by index;
 * the submit and cancel listeners read satisfaction, problemStatus and proposalText from this
 * activity.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvidor.mirror.R;

import app.chat.ui.KeyboardHideTouchListener;
import app.chat.ui.ModeClickListener2;
import app.chat.ui.ModeClickListener3;
import app.chat.ui.ModeClickListener4;
import app.chat.ui.ModeClickListener5;
import app.chat.ui.ValuationCancelClickListener;
import app.chat.ui.ValuationSubmitClickListener;
import app.chat.util.ToastHelper;

/**
 * The evaluation screen, opened for result 200 by the chat window's close button and tool grid.
 * The choice listeners set mode and call updateMode; submit sends satisfaction (1-5),
 * problemStatus (10/20/30) and proposalText and answers 100. The choices offered are those with a
 * listener (2-5); nothing sets problemStatus.
 */
public class ValuationActivity extends Activity {
    /**
     * The last mode picked by a choice listener; updateMode writes satisfaction, not this field.
     */
    public int mode;
    public int satisfaction;
    public int problemStatus;
    public EditText proposalText;
    public ToastHelper toaster = new ToastHelper();
    public InputMethodManager inputMethodManager;
    /** the satisfaction choices, at the mode each sets */
    public View[] choices = new View[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.xn_valuation_activity);
        // The root's touch listener gets this activity, which holds the input method manager
        // fetched above.
        findViewById(R.id.chat_valuation_root).setOnTouchListener(new KeyboardHideTouchListener(this));
        // Slots 0 and 1 stay null, since the layout offers only choices 2 to 5.
        choices[2] = findViewById(R.id.xn_valuation_mode_2);
        choices[3] = findViewById(R.id.xn_valuation_mode_3);
        choices[4] = findViewById(R.id.xn_valuation_mode_4);
        choices[5] = findViewById(R.id.xn_valuation_mode_5);
        choices[2].setOnClickListener(new ModeClickListener2(this));
        choices[3].setOnClickListener(new ModeClickListener3(this));
        choices[4].setOnClickListener(new ModeClickListener4(this));
        choices[5].setOnClickListener(new ModeClickListener5(this));
        proposalText = (EditText) findViewById(R.id.xn_valuation_proposal);
        findViewById(R.id.xn_valuation_submit).setOnClickListener(new ValuationSubmitClickListener(this));
        findViewById(R.id.xn_valuation_cancel).setOnClickListener(new ValuationCancelClickListener(this));
    }

    /** The satisfaction chosen is the one submitted, and the one shown chosen. */
    public void updateMode(int mode) {
        satisfaction = mode;
        // Null slots are skipped, so with mode 3 only choices[3] is selected and 2, 4 and 5 are
        // cleared; a mode outside 0 to 5 clears all four.
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] != null) {
                choices[i].setSelected(i == mode);
            }
        }
    }
}
