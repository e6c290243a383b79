/*
 * Lets an Activity subclass run either on its own or hosted by the AppCompatActivity held in
 * delegate. When delegate is set, view lookup, content view, application context, intent and back
 * handling go to it. Otherwise the normal Activity behavior runs. The lifecycle callbacks are
 * empty and do not call super, so a subclass gets them as plain hooks with no framework work done
 * here.
 */
package app.plugin.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 需要适配的Activity生命周期函数
 */
public abstract class DelegateActivity extends Activity {
    /**
     * Null means this activity acts on its own. Every forwarding method below checks it.
     */
    public AppCompatActivity delegate;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * 存在代理 Activity 时，在代理 Activity 中查找 View，否则使用自身的查找。
     *
     * @param id View id.
     * @param <T> View 类型
     * @return 返回view
     */
    @Override
    public <T extends View> T findViewById(int id) {
        if (delegate != null) {
            return delegate.findViewById(id);
        }
        return super.findViewById(id);
    }

    @Override
    public Context getApplicationContext() {
        if (delegate != null) {
            return delegate.getApplicationContext();
        }
        return super.getApplicationContext();
    }

    @Override
    public void onBackPressed() {
        // With a delegate, back finishes the delegate, not this activity.
        if (delegate != null) {
            delegate.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating into the delegate means later findViewById calls, which are also forwarded,
        // find these views there.
        if (delegate != null) {
            delegate.setContentView(layoutResID);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    }

    /**
     * Like the other hooks below, this does nothing and skips super, and the annotation tells lint
     * to accept that.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onStart() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onResume() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onPause() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onStop() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRestart() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public Intent getIntent() {
        // A hosted subclass gets the delegate's intent, with the extras the delegate was started
        // with.
        if (delegate != null) {
            return delegate.getIntent();
        }
        return super.getIntent();
    }

}
