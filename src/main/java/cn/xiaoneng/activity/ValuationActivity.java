package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.chat.util.ToastHelper;

/**
 * The evaluation screen, opened for result 200 by the chat window's close button and tool grid.
 * The choice listeners set mode and call updateMode; submit sends satisfaction q (1-5), problem
 * status r (10/20/30) and proposal m and answers 100. Its form comes with the evaluation job.
 */
public class ValuationActivity extends Activity {
    public int mode;
    public int q;
    public int r;
    public EditText m;
    public ToastHelper s = new ToastHelper();
    public InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** The satisfaction chosen is the one submitted. */
    public void updateMode(int mode) {
        q = mode;
    }
}
