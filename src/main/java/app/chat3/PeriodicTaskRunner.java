/*
 * Runs registered Runnables at their own intervals from one Timer thread, which ticks every 500 ms
 * after a one-second delay. The intervals map holds each runnable's period and lastRunTimes holds
 * its last start, and each tick runs any runnable whose elapsed time is greater than its interval.
 * getInstance shares one runner. Removing the last runnable cancels that shared timer and clears
 * the instance, so the next getInstance builds a new one.
 */
package app.chat3;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PeriodicTaskRunner extends TimerTask {
	public Timer timer = null;

	public Map<Runnable, Long> intervals = new ConcurrentHashMap<>();
	public Map<Runnable, Long> lastRunTimes = new ConcurrentHashMap<>();

	public static PeriodicTaskRunner instance = null;

	public PeriodicTaskRunner() {
		if (timer == null) {
			timer = new Timer();
			// 1秒后每0.5秒执行一次
			timer.schedule(this, 1000L, 500L);
		}
	}

	public static PeriodicTaskRunner getInstance() {
		if (instance == null) {
			instance = new PeriodicTaskRunner();
		}
		return instance;
	}

	/**
	 * A runnable already registered keeps its interval; a new one runs on the next tick.
	 */
	public void addRunnable(Runnable runnable, long interval) {
		if (runnable == null || intervals.containsKey(runnable)) {
			return;
		}
		intervals.put(runnable, interval);
		lastRunTimes.put(runnable, 0L);
	}

	public void removeRunnable(Runnable runnable) {
		try {
			if (!intervals.containsKey(runnable)) {
				return;
			}
			DebugLog.logInfo("removeRunable:", runnable.getClass().toString());
			intervals.remove(runnable);

			if (lastRunTimes.containsKey(runnable))
				lastRunTimes.remove(runnable);

			// Acts on the shared instance, which need not be this object; the instance is dropped
			// as well because a cancelled Timer cannot schedule again.
			if (intervals.size() == 0) {
				if (PeriodicTaskRunner.instance != null) {
					if (PeriodicTaskRunner.instance.timer != null) {
						PeriodicTaskRunner.instance.timer.cancel();
						PeriodicTaskRunner.instance.timer = null;
					}
					PeriodicTaskRunner.instance = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			if (null == intervals || intervals.size() <= 0) {
				return;
			}

			long now = System.currentTimeMillis();

			// Runnables run one after another on the Timer thread, so a slow one delays the rest,
			// and an exception from one ends the current tick for all that follow.
			for (Runnable runnable : this.intervals.keySet()) {
				if (null == runnable) {
					continue;
				}

				Long interval = intervals.get(runnable);

				if (null == interval) {
					continue;
				}

				Long lastRunTime = lastRunTimes.get(runnable);

				// The comparison is strict: with a 1000 ms interval and 500 ms ticks, a runnable
				// run at 0 is skipped at 500 and 1000 and runs again at 1500.
				if (null == lastRunTime || (now - lastRunTime) > interval) {
					lastRunTimes.put(runnable, now);
					runnable.run();
				}
			}
		} catch (Exception e) {
				e.printStackTrace();				
			}
		}
}
