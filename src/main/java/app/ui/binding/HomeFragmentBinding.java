/*
 * Binds the scan screen layout to a ScanActivity presenter and a ScanViewModel. Setting either
 * one, or a change in the view model's scanState LiveData, sets a bit in dirtyFlags and schedules
 * a rebind. executeBindings then takes and clears the bits under the object's lock and updates
 * only what those bits cover. Bits 0x2 (presenter) and 0x8 (first bind) reattach the click
 * listeners. Bits 0x1 (scanState value), 0x4 (viewState) and 0x8 redo the visibility of the top
 * bar, header, footer and list, chosen by the integer held in scanState.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvidor.mirror.R;

import app.discovery.ScanActivity;
import app.discovery.ScanViewModel;

public class HomeFragmentBinding extends ListFragmentBinding {
    /**
     * Views with these IDs go to the given slots of the 13-slot array from mapBindings; the
     * private constructor casts slots 10 to 12 by the same numbers, so an index changed here must
     * change in the casts too.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty_view, 10);
        sViewsWithIds.put(R.id.full_scan_hint, 11);
        sViewsWithIds.put(R.id.video_recovery, 12);
    }

    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final LinearLayout footerLayout;
    /**
     * Both cached listeners are created on the first bind with a non-null presenter and then
     * reused; later binds only swap their presenter field.
     */
    @Nullable
    public BackClickListener backListener;
    @Nullable
    public ConfirmClickListener confirmListener;
    @NonNull
    public final LinearLayout headerLayout;
    /**
     * Pending-work bits: 0x1 scanState value, 0x2 presenter, 0x4 viewState, 0x8 first bind. Each
     * access in this class after construction takes the lock on this object.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;

    public HomeFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sViewsWithIds));
    }

    private HomeFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] os) {
        // The 1 tells the base class to track one observed local field, slot 0, which
        // executeBindings fills with the scanState LiveData.
        super(bindingComponent, root, 1, (ImageView) os[1], (LinearLayout) os[3],
                (RecyclerView) os[12], (FrameLayout) os[0], (ImageView) os[11],
                (SwipeRefreshLayout) os[5], (TextView) os[10]);
        backButton.setTag(null);
        topBar.setTag(null);
        avatarImage = (ImageView) os[2];
        avatarImage.setTag(null);
        titleText = (TextView) os[4];
        titleText.setTag(null);
        headerLayout = (LinearLayout) os[6];
        headerLayout.setTag(null);
        subtitleText = (TextView) os[7];
        subtitleText.setTag(null);
        footerLayout = (LinearLayout) os[8];
        footerLayout.setTag(null);
        actionText = (TextView) os[9];
        actionText.setTag(null);
        container.setTag(null);
        refreshLayout.setTag(null);
        // Stores this binding on the root view under the data binding tag, where
        // DataBindingUtil.getBinding looks it up.
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Only the initial-bind bit is set, and it is part of both 0xa and 0xd, so the first
            // executeBindings() sets up listeners and visibility.
            this.dirtyFlags = 8L;
        }
        // Schedules executeBindings for a later pass instead of running it inside the constructor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change is still waiting for executeBindings().
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Only local field 0 (scanState) is observed, so other ids are ignored; fieldId 0 is a
        // value change of that LiveData, and returning true makes the base class schedule a
        // rebind.
        if (localFieldId != 0) {
            return false;
        }
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Bit 0x2 makes the next pass point both click listeners at this presenter; observers of this
     * binding are notified before the rebind is scheduled.
     */
    @Override
    public void setPresenter(@Nullable ScanActivity presenter) {
        this.presenter = presenter;
        synchronized (this) {
            this.dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Bit 0x4 makes the next pass re-read scanState from this view model and move the LiveData
     * registration to it.
     */
    @Override
    public void setViewState(@Nullable ScanViewModel viewState) {
        this.viewState = viewState;
        synchronized (this) {
            this.dirtyFlags |= 0x4;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Shared by the avatar, title, subtitle and action text; executeBindings fills in presenter
     * before attaching the listener to any view.
     */
    public static class ConfirmClickListener implements View.OnClickListener {
        public ScanActivity presenter;

        @Override
        public void onClick(View view) {
            presenter.checkPermissionAndScan();
        }
    }

    public static class BackClickListener implements View.OnClickListener {
        public ScanActivity presenter;

        @Override
        public void onClick(View view) {
            presenter.closeSearch();
        }
    }

    @Override
    public void executeBindings() {
        ConfirmClickListener confirmListener = null;
        BackClickListener backListener = null;
        int headerVisibility = 0;
        int topBarVisibility = 0;
        int listVisibility = 0;
        long flags = 0;
        synchronized (this) {
            // Taking and clearing the bits in one locked step means a change that arrives while
            // views are being updated sets fresh bits and causes another pass instead of being
            // lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ScanActivity presenter = this.presenter;
        ScanViewModel viewState = this.viewState;
        Integer scanStateValue = null;
        int footerVisibility = 0;

        // With a null presenter the locals stay null, so the listener block below removes the
        // click handlers; the cached listeners keep their old presenter.
        if ((flags & 0xaL) != 0 && presenter != null) {
            // region presenter callbacks
            confirmListener = this.confirmListener;
            if (confirmListener == null) {
                confirmListener = new ConfirmClickListener();
                this.confirmListener = confirmListener;
            }
            confirmListener.presenter = presenter;

            backListener = this.backListener;
            if (backListener == null) {
                backListener = new BackClickListener();
                this.backListener = backListener;
            }
            backListener.presenter = presenter;
            // endregion
        }
        if ((flags & 0xdL) != 0) {
            // region update components
            LiveData scanState = null;
            if (viewState != null) {
                // read viewState.scanState
                scanState = viewState.scanState;
            }
            // Links scanState to local field 0, so later updates come back through onFieldChange() as bit 0x1.
            updateLiveDataRegistration(0, scanState);

            // When viewState is null, null is registered above, which drops the old observation,
            // and the screen falls back to the value-0 layout.
            if (scanState != null) {
                // read viewState.scanState.getValue()
                scanStateValue = (Integer) scanState.getValue();
            }
            // A missing value counts as 0. Worked cases: 0 shows only the top bar; 1 shows header
            // and list; 2 shows footer and list; any other number shows just the list.
            int progress = scanStateValue == null ? 0 : scanStateValue;
            final boolean hasDevices = progress == 1;
            final boolean isSearching = progress == 0;
            final boolean nothingFound = progress == 2;

            if ((flags & 0xdL) != 0) {
                if (hasDevices) {
                    flags |= 0x200L;
                } else {
                    flags |= 0x100L;
                }
            }
            if ((flags & 0xdL) != 0) {
                if (isSearching) {
                    flags |= 0x20L;
                    flags |= 0x800L;
                } else {
                    flags |= 0x10L;
                    flags |= 0x400L;
                }
            }
            headerVisibility = hasDevices ? View.VISIBLE : View.GONE;
            listVisibility = isSearching ? View.GONE : View.VISIBLE;
            if ((flags & 0xdL) != 0) {
                flags |= (nothingFound ? 128 : 64);
            }
            footerVisibility = nothingFound ? View.VISIBLE : View.GONE;
            topBarVisibility = isSearching ? View.VISIBLE : View.GONE;
            // endregion
        }

        // region Update UI
        if ((flags & 0xaL) != 0) { // update listeners
            // The back button gets the close-search listener; the four header views share the one
            // listener that starts a scan.
            backButton.setOnClickListener(backListener);
            avatarImage.setOnClickListener(confirmListener);
            titleText.setOnClickListener(confirmListener);
            subtitleText.setOnClickListener(confirmListener);
            actionText.setOnClickListener(confirmListener);
        }
        if ((flags & 0xdL) != 0) { // update panel
            // All four views are set on every such pass, so none keeps a visibility left over from
            // an older state.
            topBar.setVisibility(topBarVisibility);
            headerLayout.setVisibility(headerVisibility);
            footerLayout.setVisibility(footerVisibility);
            refreshLayout.setVisibility(listVisibility);
        }
        // endregion
    }
}
