/*
 * Declares the view fields and bound variables shared by list-style scan screens and leaves the
 * binding logic to a subclass such as HomeFragmentBinding. The subclass constructor passes in
 * views it found in the inflated layout. Its setPresenter and setViewState write presenter and
 * viewState here before scheduling the rebind that reads them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.discovery.ScanActivity;
import app.discovery.ScanViewModel;

public abstract class ListFragmentBinding extends ViewDataBinding {
    // region Fields
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final LinearLayout topBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Both are written by the subclass setters and read in executeBindings; null is allowed, and a
     * null presenter leaves the views without click handlers.
     */
    @Nullable
    public ScanViewModel viewState;
    @Nullable
    public ScanActivity presenter;
    // endregion

    // region Constructors
    public ListFragmentBinding(Object bindingComponent, @NonNull View root, int buildFlags,
                               ImageView backButton, LinearLayout topBar, RecyclerView recyclerView,
                               FrameLayout container, ImageView iconView,
                               SwipeRefreshLayout refreshLayout, TextView titleText) {
        // ViewDataBinding takes buildFlags as the number of observed local fields;
        // HomeFragmentBinding passes 1 for its scanState LiveData.
        super(bindingComponent, root, buildFlags);

        this.backButton = backButton;
        this.topBar = topBar;
        this.recyclerView = recyclerView;
        this.container = container;
        this.iconView = iconView;
        this.refreshLayout = refreshLayout;
    }
    // endregion

    // region Methods
    public abstract void setPresenter(@Nullable ScanActivity presenter);

    public abstract void setViewState(@Nullable ScanViewModel viewState);
    // endregion
}
