/*
 * A lazily created singleton that keeps a started flag and the wall-clock time of the last feed.
 * start sets the flag and feeds at once, so lastFeedTime is set from the moment it starts.
 */
package app.watchdog;

/**
 * Keeps the time the SDK last showed life: started on login, fed when the SDK's setup completes
 * and on every incoming message.
 */
public class Watchdog {
    private static Watchdog instance;
    public boolean started;
    public long lastFeedTime;

    public static synchronized Watchdog getInstance() {
        if (instance == null) {
            instance = new Watchdog();
        }
        return instance;
    }

    public void start() {
        started = true;
        feed();
    }

    public void feed() {
        lastFeedTime = System.currentTimeMillis();
    }
}
