// Replaces androidx.databinding.ViewDataBinding, with the inflation of DataBindingUtil.inflate and the merged mapper.
package androidx.databinding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding {
    private static final List<DataBinderMapper> mappers = new ArrayList<>();

    public final View mRoot;
    private final Field[] fields;
    private LifecycleOwner owner;
    private boolean rebindPending;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        fields = new Field[localFieldCount];
    }

    /** No property callbacks are added here, so nothing is told. */
    public void notifyPropertyChanged(int fieldId) {
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** true when the change needs a rebind */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Inflates the layout and makes its binding through the app's mapper. */
    public static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent,
                                    DataBindingComponent component) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        for (DataBinderMapper mapper : mappers(inflater.getContext())) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    /** The app's mapper is <package>.DataBinderMapperImpl; its dependencies follow it. */
    private static synchronized List<DataBinderMapper> mappers(Context context) {
        if (mappers.isEmpty()) {
            try {
                addMapper((DataBinderMapper) Class.forName(context.getPackageName() + ".DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No data binding mapper for " + context.getPackageName(), e);
            }
        }
        return mappers;
    }

    private static void addMapper(DataBinderMapper mapper) {
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    /**
     * Slot n gets the root when its tag is "layout/<name>_n", a view tagged "binding_n",
     * and a view whose id viewsWithIds maps to n.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        map(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void map(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith("layout")) {
                index = parseIndex(text.substring(text.lastIndexOf('_') + 1));
            } else if (text.startsWith("binding_")) {
                index = parseIndex(text.substring("binding_".length()));
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int child = 0; child < group.getChildCount(); child++) {
                map(group.getChildAt(child), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String digits) {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The bindings run once on the main looper, however many changes ask for it before then. */
    protected void requestRebind() {
        // Rebinds even while the lifecycle owner is below STARTED and posts to the main looper;
        // the library waits for the owner to start and posts on a Choreographer frame.
        if (rebindPending) {
            return;
        }
        rebindPending = true;
        handler.post(() -> {
            rebindPending = false;
            if (hasPendingBindings()) {
                executeBindings();
            }
        });
    }

    /** LiveData fields are observed with this owner, so they update the views while it is started. */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        owner = lifecycleOwner;
        for (Field field : fields) {
            if (field != null) {
                field.observe();
            }
        }
    }

    /** Makes data the source of local field localFieldId; its changes reach onFieldChange and rebind. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> data) {
        Field old = fields[localFieldId];
        if (old != null && old.data == data) {
            return false;
        }
        if (old != null) {
            // The old observer stays registered with its LiveData and only stops acting; the
            // library removes it.
            old.data = null;
        }
        fields[localFieldId] = data == null ? null : new Field(localFieldId, data);
        if (data != null) {
            fields[localFieldId].observe();
        }
        return data != null || old != null;
    }

    private final class Field implements Observer<Object> {
        final int id;
        /** null once the field has another source */
        LiveData<?> data;
        private boolean observing;

        Field(int id, LiveData<?> data) {
            this.id = id;
            this.data = data;
        }

        /**
         * A field that already observes keeps its first owner, so a later setLifecycleOwner does
         * not move it; the library re-observes with the new owner.
         */
        void observe() {
            if (!observing && owner != null && data != null) {
                observing = true;
                data.observe(owner, this);
            }
        }

        @Override
        public void onChanged(Object value) {
            if (data != null && onFieldChange(id, data, 0)) {
                requestRebind();
            }
        }
    }
}
