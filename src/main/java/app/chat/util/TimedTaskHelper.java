/*
 * Runs two kinds of timing for the chat UI. showMessage opens a window of delayMillis during which
 * repeat calls show a toast instead of passing. startTimer fires a numbered tick to a listener a
 * set number of times. Both share stop(), which cancels the Timer, removes posted runnables, drops
 * the listener and resets the counters, so a window ending also ends any running timer.
 */
package app.chat.util;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimedTaskHelper {

    public Handler handler = new Handler();
    public boolean running = false;
    public int delay;
    public int totalCount = -1;
    public int count = 0;
    /** The last tick handed to the listener; only the Handler's thread counts it. */
    public int shown = 0;
    public Timer timer;
    public TickListener listener;
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            running = false;
            stop();
        }
    };
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (count < totalCount) {
                count++;
                if (listener != null) {
                    listener.onTick(count);

                }
                handler.postDelayed(tickRunnable, delay);
            }
        }
    };
    /**
     * Posted from the Timer thread so that onTick runs on the Handler's thread rather than the
     * Timer's. Each post hands on the next tick, so none is skipped or repeated.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTick(++shown);
            }
        }
    };

    public ToastHelper toastHelper = new ToastHelper();

    public interface TickListener {
        public void onTick(int count);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        listener = null;
        count = 0;
        totalCount = 0;
    }

    /**
     * @param context
     * @param delayMillis 消息显示时间,单位ms
     * @param text        要显示的文字信息
     * @return 返回值为true标识第一次遇到或者之后的某一次遇到满足delayMillis的需要重新执行对应代码的标志
     */
    public boolean showMessage(Context context, int delayMillis, String text) {
        // Returns true on a call that opens a window and false on any call made while one is open,
        // since running is true in that branch.
        boolean result = true;
        if (running) {
            if (text.length() != 0) {
                toastHelper.show(context, text);
            }
            result = !running;
        } else {
            running = true;
            handler.postDelayed(hideRunnable, delayMillis);
        }

        return result;
    }

    public void startTimer(int delay, long firstDelay, final int total, final TickListener listener) {
        this.delay = delay;
        this.listener = listener;
        this.totalCount = total;
        count = 1;
        shown = 0;
        timer = new Timer();
        // With total 3 the task runs with count 1, 2 and 3, posting three updates that deliver
        // ticks 1, 2 and 3, and cancels the Timer on the third run; a total below 1 never matches
        // count, so ticks continue until stop().
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(updateRunnable);
                if (count == total) {
                    timer.cancel();
                }
                count += 1;
            }
        }, firstDelay, delay);
    }
}
