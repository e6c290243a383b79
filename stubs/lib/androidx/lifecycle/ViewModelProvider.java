// Replaces androidx.lifecycle.ViewModelProvider (b.p.u is the same class): one view model per owner and class.
package androidx.lifecycle;

import java.util.Map;

public class ViewModelProvider {
    private final Map<Class<?>, b.p.t> store;

    public ViewModelProvider(ViewModelStoreOwner owner) {
        store = owner.getViewModelStore();
    }

    public <T extends b.p.t> T get(Class<T> modelClass) {
        b.p.t model = store.get(modelClass);
        if (model == null) {
            try {
                model = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
            store.put(modelClass, model);
        }
        return modelClass.cast(model);
    }
}
