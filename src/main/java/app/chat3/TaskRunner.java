/*
 * Timer task that makes one scheduling pass for a TaskScheduler. It reads that scheduler's
 * intervals and lastRunTimes maps and runs each due Runnable on the timer thread.
 */
package app.chat3;

import java.util.Objects;
import java.util.TimerTask;

public class TaskRunner extends TimerTask {
    public final TaskScheduler taskScheduler;

    public TaskRunner(TaskScheduler taskScheduler) {
        super();
        this.taskScheduler = taskScheduler;
    }

    @Override
    public void run() {
        // A null scheduler throws here, outside the try, so the exception leaves run instead of
        // being logged.
        Objects.requireNonNull(taskScheduler);
        try {
            if (null == taskScheduler.intervals || taskScheduler.intervals.size() <= 0) {
                return;
            }

            long now = System.currentTimeMillis();

            for (Runnable runnable : taskScheduler.intervals.keySet()) {
                if (null == runnable) {
                    continue;
                }

                Long interval = taskScheduler.intervals.get(runnable);

                if (null == interval) {
                    continue;
                }

                Long lastRunTime = taskScheduler.lastRunTimes.get(runnable);

                // The comparison is strict and ticks come every 1600 ms, so a 2000 ms interval
                // runs at 0, is skipped at 1600 and runs again at 3200.
                if (null == lastRunTime || (now - lastRunTime) > interval) {
                    taskScheduler.lastRunTimes.put(runnable, now);
                    runnable.run();
                }
            }
        } catch (Exception e) {
            DebugLog.logErrorDetail("", e.toString());
        }
    }
}
