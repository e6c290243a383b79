// Replaces androidx.lifecycle.MutableLiveData (i = setValue).
package b.p;

import androidx.lifecycle.LiveData;

public class n<T> extends LiveData<T> {
    public n() {
    }

    public n(T value) {
        super(value);
    }

    public void i(T value) {
        setValue(value);
    }
}
