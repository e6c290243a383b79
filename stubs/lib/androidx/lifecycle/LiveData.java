// Replaces androidx.lifecycle.LiveData: observers get each new value while their owner is started.
package androidx.lifecycle;

import java.util.ArrayList;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private Object value = NOT_SET;
    private int version = -1;
    private final ArrayList<Watch> watches = new ArrayList<>();

    protected LiveData() {
    }

    protected LiveData(T value) {
        this.value = value;
        version = 0;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return value == NOT_SET ? null : (T) value;
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        Watch watch = new Watch(owner, observer);
        watches.add(watch);
        owner.getLifecycle().addObserver(watch);
    }

    protected void setValue(T value) {
        // This stub has no main-thread check, unlike the library, whose setValue throws
        // IllegalStateException when called off the main thread.
        this.value = value;
        version++;
        for (Watch watch : new ArrayList<>(watches)) {
            watch.deliver();
        }
    }

    private final class Watch implements Runnable {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int seen = -1;

        Watch(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void run() {
            int state = owner.getLifecycle().getState();
            if (state == Lifecycle.DESTROYED) {
                watches.remove(this);
                owner.getLifecycle().removeObserver(this);
                return;
            }
            boolean nowActive = state >= Lifecycle.STARTED;
            if (nowActive != active) {
                active = nowActive;
                deliver();
            }
        }

        void deliver() {
            if (active && seen < version) {
                seen = version;
                observer.onChanged(getValue());
            }
        }
    }
}
