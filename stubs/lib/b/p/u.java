// Replaces androidx.lifecycle.ViewModelProvider under its obfuscated name (a = get).
package b.p;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class u extends ViewModelProvider {
    public u(ViewModelStoreOwner owner) {
        super(owner);
    }

    public <T extends t> T a(Class<T> modelClass) {
        return get(modelClass);
    }
}
