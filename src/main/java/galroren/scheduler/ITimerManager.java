/*
 * Shares one java.util.Timer across registered ITimer objects through a lazily created singleton.
 * Each timer has an interval in seconds, a tick counter and a fire count, all kept in concurrent
 * maps keyed by the ITimer. The Timer starts on the first registration. TimerTickTask reads and
 * updates these maps every second and shuts everything down once no timer remains.
 */
package galroren.scheduler;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import app.chat3.DebugLog;

import generated.outline.string.util.StringBuilderUtil;

/**
 * @Describe 具备定时能力的能力
 */

public class ITimerManager {
    public static ITimerManager instance;
    public Timer timer = null;
    /**
     * Interval in seconds per timer; ticks counts seconds since the last firing, and counters
     * counts firings and is passed to onTick.
     */
    public Map<ITimer, Integer> intervals = new ConcurrentHashMap<>();
    public Map<ITimer, Integer> counters = new ConcurrentHashMap<>();
    public Map<ITimer, Integer> ticks = new ConcurrentHashMap<>();

    public static ITimerManager getInstance() {
        if (instance == null) {
            instance = new ITimerManager();
        }
        return instance;
    }

    /**
     * 添加IT和IT负责执行的方法
     * @param itimer
     * @param interval 单位为秒
     */
    public void register(ITimer itimer, Integer interval) {
        if (itimer == null) {
            return;
        }
        // A timer that is already registered is ignored, so its interval cannot be changed without
        // unregistering it first.
        if (intervals.containsKey(itimer)) {
            return;
        }

        intervals.put(itimer, interval);
        ticks.put(itimer, 0);
        counters.put(itimer, 0);

        // The first registration starts the timer with no delay and a one-second period, so a new
        // timer fires on the next run.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTickTask(this), 0, 1000);
        }
    }

    /**
     * 移除IT和IT负责的执行的方法
     * @param itimer
     */
    public void unregister(ITimer itimer) {
        if (itimer == null) {
            return;
        }
        DebugLog.logInfoDetail("removeITimerExecutor", StringBuilderUtil.newBuilder("removeITimerExecutoriTimer2=").append(itimer.toString()).toString());
        // Removing the last entry does not stop the timer itself; TimerTickTask does that on its
        // next run when it finds the map empty.
        intervals.remove(itimer);
        counters.remove(itimer);
        ticks.remove(itimer);
    }
}
