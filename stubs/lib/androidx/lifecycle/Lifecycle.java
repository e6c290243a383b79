// Replaces androidx.lifecycle.Lifecycle with its LifecycleRegistry: an owner's state and the observers told of each change.
package androidx.lifecycle;

import java.util.ArrayList;

public class Lifecycle {
    public static final int DESTROYED = 0, INITIALIZED = 1, CREATED = 2, STARTED = 3, RESUMED = 4;

    private int state = INITIALIZED;
    private final ArrayList<Runnable> observers = new ArrayList<>();

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Observers run even when the new state equals the old one, unlike LifecycleRegistry,
        // which does nothing in that case.
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }

    /** The observer runs now and after each change of state. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
        observer.run();
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }
}
