/*
 * Keeps a table of Runnables with their intervals and drives it through a TaskRunner on its own
 * Timer, which fires every 1600 ms after one second. schedule registers a runnable and starts the
 * runner if none is active. unschedule removes a runnable and cancels the runner once the table is
 * empty.
 */
package app.chat3;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TaskScheduler {

	public Timer timer = new Timer();
	public TimerTask timerTask = null;

	public Map<Runnable, Long> intervals = new ConcurrentHashMap<>();
	public Map<Runnable, Long> lastRunTimes = new ConcurrentHashMap<>();

	public void schedule(Runnable runnable, long interval) {
		try {
			// The runner starts even when the arguments below are rejected. A null runnable, a
			// non-positive interval or a runnable already registered is ignored, and a registered
			// runnable keeps its existing interval.
			if (timerTask == null) {
				timerTask = new TaskRunner(this);
				timer.schedule(timerTask, 1000L, 1600L);
			}

			if (runnable == null || interval <= 0)
				return;

			if (intervals.containsKey(runnable))
				return;

			intervals.put(runnable, interval);
			lastRunTimes.put(runnable, 0L);
		} catch (Exception e) {
		}
	}

	public void unschedule(Runnable runnable) {
		if (null == runnable)
			return;

		try {
			if (!intervals.containsKey(runnable)) {
				return;
			}

			DebugLog.logInfoDetail("removeRunable:", runnable.getClass().toString());
			intervals.remove(runnable);

			if (lastRunTimes.containsKey(runnable))
				lastRunTimes.remove(runnable);

			// Only the TimerTask is cancelled and the Timer itself stays alive; a later schedule
			// creates a new TaskRunner because a cancelled task cannot be scheduled again.
			if (intervals.size() == 0) {
				if (null != timerTask) {
					timerTask.cancel();
					timerTask = null;
				}
			}
		} catch (Exception e) {
			DebugLog.logErrorDetail("Exception", e.toString());
		}
	}
}
