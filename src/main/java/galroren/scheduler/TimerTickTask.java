/*
 * Runs once a second on the ITimerManager's Timer thread. It advances each registered timer's tick
 * count and calls onTick with the running fire count whenever the count reaches a multiple of the
 * interval. When no timers are left it cancels the Timer and clears the singleton, so the next
 * getInstance builds a fresh manager.
 */
package galroren.scheduler;

import java.util.TimerTask;

import app.chat3.DebugLog;

/**
 * @Describe 每秒执行一次，计数到达间隔时回调对应的ITimer
 */

public class TimerTickTask extends TimerTask {
    public final ITimerManager manager;
    public TimerTickTask(ITimerManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            DebugLog.logInfoDetail("GlobalTimerExecutor",
                    "itimerExecutorMap.size()="+manager.intervals.size());
            // With nothing registered, the Timer is cancelled and the singleton dropped; a later
            // register on the old instance starts a new Timer, but getInstance returns a new
            // manager.
            if (manager.intervals.size() == 0) {
                if (manager.timer != null) {
                    manager.timer.cancel();
                    manager.timer = null;
                    ITimerManager.instance = null;
                }
            }
            for (ITimer iTimer : manager.intervals.keySet()) {
                if (manager.intervals.get(iTimer) == null) {
                    continue;
                }
                int tick = manager.ticks.get(iTimer);
                int interval = manager.intervals.get(iTimer);
                DebugLog.logInfoDetail("GlobalTimerExecutor",
                        "iTimer="+iTimer.toString()+",current="+tick+",need="+interval);
                // Example with interval 3: stored tick 0 fires and stores 1; ticks 1 and 2 only
                // advance to 2 and 3; tick 3 fires again, so firing happens every three seconds.
                // An interval of 0 throws here and ends this run for all remaining timers.
                if (tick % interval == 0) {
                    DebugLog.logInfoDetail("GlobalTimerExecutor",
                            "iTimer="+iTimer.toString());
                    int count = manager.counters.get(iTimer) + 1;
                    manager.counters.put(iTimer, count);
                    iTimer.onTick(count);
                    tick = 0;
                }
                manager.ticks.put(iTimer, tick + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
