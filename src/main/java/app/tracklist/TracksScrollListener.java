/*
 * Serves two scroll roles, chosen by kind. Kind 0 fades and hides the fragment's app bar over the
 * first 50 px of scroll. While the user drags, it also passes the scroll and edge state to
 * MainActivity3 and refreshes the fab. Any other kind asks the view model for more tracks when the
 * last visible row nears the end of an unfiltered list.
 */
package app.tracklist;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.activity.MainActivity3;

public final class TracksScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final TracksFragment fragment;

    // 0 = app bar fading and bottom toolbar handling, otherwise paging of the track list
    public TracksScrollListener(TracksFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        switch (this.kind) {
            case 0:
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the flag is true only while
                // the list is being dragged, not while it flings or rests.
                this.fragment.notificationFlag = i == 1;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        switch (this.kind) {
            case 0:
                super.onScrolled(recyclerView, i, i2);
                if (this.fragment.appBarLayout != null) {
                    int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                    // Alpha falls linearly with the offset: 25 px gives 0.5, and 50 px or more
                    // gives 0. From 50 px the bar is set GONE (8); below that it is VISIBLE (0).
                    float min = Math.min(1.0f, ((float) verticalScrollOffset) / 50.0f);
                    this.fragment.appBarLayout.setAlpha(1.0f - min);
                    if (verticalScrollOffset >= 50) {
                        this.fragment.appBarLayout.setVisibility(8);
                    } else {
                        this.fragment.appBarLayout.setVisibility(0);
                    }
                    if (this.fragment.notificationFlag) {
                        int scrollRange = recyclerView.computeVerticalScrollRange();
                        // When the content is taller than the list, handleScroll gets dy and
                        // whether the top and bottom are reached. Otherwise nothing can scroll,
                        // and the bottom toolbar is simply shown.
                        if (scrollRange > recyclerView.getHeight()) {
                            boolean areStartVisible = !recyclerView.canScrollVertically(-1);
                            boolean areEndVisible = !recyclerView.canScrollVertically(1);
                            ((MainActivity3) this.fragment.requireActivity()).handleScroll(i2, areStartVisible, areEndVisible);
                            this.fragment.updateFabVisibility((MainActivity3) this.fragment.requireActivity());
                        } else {
                            ((MainActivity3) this.fragment.requireActivity()).showBottomToolbar2();
                            this.fragment.updateFabVisibility((MainActivity3) this.fragment.requireActivity());
                        }
                    }
                    return;
                }
                return;
            default:
                super.onScrolled(recyclerView, i, i2);
                // The cast requires a LinearLayoutManager or a subclass; with no layout manager,
                // nothing happens.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = this.fragment.tracksAdapter.getItemCount();
                    boolean isLoading = this.fragment.tracksViewModel.loading;
                    TrackListViewModel viewModel = this.fragment.tracksViewModel;
                    // Any category, search text, start time, marked exclusion or vehicle filter
                    // counts as filtered, and filtered lists never page here.
                    boolean isFiltered = (viewModel.filterCategory == null && viewModel.searchText.isEmpty() && viewModel.filterStartMillis == null && !viewModel.excludeMarked && viewModel.vehicleFilterCarId == null) ? false : true;
                    // Paging starts within the last five items. With 40 items it fires once the
                    // last visible position reaches 35. It never fires with 5 or fewer items, or
                    // while a load is running.
                    if (totalItemCount > 5 && lastVisibleItemPosition >= totalItemCount - 5 && !isLoading && !isFiltered) {
                        this.fragment.tracksViewModel.loadMore();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
