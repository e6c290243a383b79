// Replaces androidx.recyclerview.widget.LinearLayoutManager: RecyclerView here only lays items out vertically, top down.
package androidx.recyclerview.widget;

public class LinearLayoutManager {
    public LinearLayoutManager(int orientation, boolean reverseLayout) {
    }
}
