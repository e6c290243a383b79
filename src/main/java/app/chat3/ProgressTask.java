/*
 * Posts a simulated progress sequence to a Handler as empty messages whose what values count from
 * 0 to 100.
 */
package app.chat3;

import android.os.Handler;
import android.os.SystemClock;

public class ProgressTask implements Runnable {

	public boolean cancelled = false;
	public Handler handler = null;

	public ProgressTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			if (!this.cancelled) {
				// Steps 0 to 69 wait 100 ms and steps 70 to 100 wait 300 ms, about 16.3 seconds in
				// all. cancelled is read only before the loop, and an exception, such as from a
				// null handler, sets it.
				for (int i = 0; i < 101; i++) {
					if ((i <= 0 && i != 0) || i >= 70) {
						// 70 之后的进度放慢
						SystemClock.sleep(300);
					} else {
						SystemClock.sleep(100);
					}

					handler.sendEmptyMessage(i);
				}
			}
		} catch (Exception e) {
			this.cancelled = true;
		}
	}
}
