// Replaces androidx.lifecycle.ViewModelStoreOwner: the owner keeps one view model per class.
package androidx.lifecycle;

import java.util.Map;

public interface ViewModelStoreOwner {
    Map<Class<?>, ViewModel> getViewModelStore();
}
