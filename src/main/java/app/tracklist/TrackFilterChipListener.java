/*
 * Turns check changes in two chip groups of the tracks page into filters on the fragment's
 * TrackListViewModel. Kind 0 turns date chips into a start and end in epoch millis through
 * setDateRange; any other kind sets filterCategory or excludeMarked directly. Checking a chip
 * unchecks the other chips in the shared list, so the group allows one choice at a time. An
 * unchecked chip clears its filter only when no chip in the list stays checked. After a direct
 * field change the listener calls TrackListViewModel.postRows with trackListData; an unchanged
 * value returns before that call.
 */
package app.tracklist;

import android.widget.CompoundButton;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.google.android.material.chip.Chip;
import com.synovia.mycartracks.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class TrackFilterChipListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses the branch in onCheckedChanged: 0 for the date group, anything else for the category
     * group.
     */
    public final int kind;
    /**
     * Chips of one group; buttonView is compared against them by identity, so it must be one of
     * these objects for the others to be unchecked.
     */
    public final List chips;
    /**
     * Its tracksViewModel is read at each change, not cached here.
     */
    public final TracksFragment fragment;

    // kind 0 handles the date range chips, any other kind the category chips
    public TrackFilterChipListener(TracksFragment fragment, List chips, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.chips = chips;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean z) {
        switch (kind) {
            case 0: {
                TracksFragment fragment = this.fragment;
                List chips = this.chips;
                // Unchecking while a sibling stays checked changes nothing. This also covers the
                // sibling chips unchecked below when a new chip is checked, since that new chip is
                // already checked.
                if (!z) {
                    // The date range is cleared only when no chip stays checked
                    Iterator iterator = chips.iterator();
                    // Any checked chip ends the loop and the method returns without touching the
                    // range.
                    do {
                        if (!iterator.hasNext()) {
                            TrackListViewModel viewModel = fragment.tracksViewModel;
                            // Both bounds are already null, so nothing changes and TrackListViewModel.postRows is not
                            // called.
                            if (viewModel.filterStartMillis == null && viewModel.filterEndMillis == null) {
                                return;
                            }
                            viewModel.filterStartMillis = null;
                            viewModel.filterEndMillis = null;
                            TrackListViewModel.postRows(viewModel, false, viewModel.trackListData);
                            return;
                        }
                    } while (!((Chip) iterator.next()).isChecked());
                    return;
                }
                // Only one chip of the group may be checked
                for (Chip chip : (List<Chip>) chips) {
                    if (chip != buttonView) {
                        chip.setChecked(false);
                    }
                }
                // Starts from the current local time; the branches below move it to a boundary.
                Calendar calendar = Calendar.getInstance();
                int id = buttonView.getId();
                // A checked chip whose id matches no branch sets no range, although its siblings
                // have already been unchecked.
                if (id == R.id.f_tracks_filter_today) {
                    // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so
                    // this yields local midnight today.
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    long start = calendar.getTimeInMillis();
                    // The end is the start plus 86,400,000 ms (24 hours). At 15:30 the range runs
                    // from 00:00 today to 00:00 tomorrow.
                    fragment.tracksViewModel.setDateRange(start, 86400000L + start);
                } else if (id == R.id.f_tracks_filter_yesterday) {
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    long start = calendar.getTimeInMillis();
                    // Yesterday runs from 24 hours before today's midnight up to that midnight.
                    fragment.tracksViewModel.setDateRange(start - 86400000L, start);
                } else if (id == R.id.f_tracks_filter_this_month) {
                    // Field 5 is DAY_OF_MONTH, and adding 1 to field 2 (MONTH) gives the next
                    // month's first day. On 17 March the range is 1 March 00:00 to 1 April 00:00.
                    calendar.set(5, 1);
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    long start = calendar.getTimeInMillis();
                    calendar.add(2, 1);
                    long end = calendar.getTimeInMillis();
                    fragment.tracksViewModel.setDateRange(start, end);
                } else if (id == R.id.f_tracks_filter_previous_month) {
                    calendar.set(5, 1);
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    long end = calendar.getTimeInMillis();
                    // Calendar.add rolls the year back, so on 5 January the range is 1 December of
                    // the previous year to 1 January.
                    calendar.add(2, -1);
                    long start = calendar.getTimeInMillis();
                    fragment.tracksViewModel.setDateRange(start, end);
                } else if (id == R.id.f_tracks_filter_this_year) {
                    // Field 6 is DAY_OF_YEAR and field 1 is YEAR, giving 1 January 00:00 of this
                    // year to 1 January of the next.
                    calendar.set(6, 1);
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    long start = calendar.getTimeInMillis();
                    calendar.add(1, 1);
                    long end = calendar.getTimeInMillis();
                    fragment.tracksViewModel.setDateRange(start, end);
                }
                return;
            }
            default: {
                TracksFragment fragment = this.fragment;
                List chips = this.chips;
                TrackListViewModel viewModel;
                androidx.lifecycle.MutableLiveData trackListData;
                // Same rule as the date group: filterCategory is cleared only once no chip is
                // checked. An earlier excludeMarked is left as it is.
                if (!z) {
                    Iterator iterator = chips.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            viewModel = fragment.tracksViewModel;
                            if (viewModel.filterCategory == null) {
                                return;
                            }
                            viewModel.filterCategory = null;
                            trackListData = viewModel.trackListData;
                            TrackListViewModel.postRows(viewModel, false, trackListData);
                            return;
                        }
                    } while (!((Chip) iterator.next()).isChecked());
                    return;
                }
                for (Chip chip : (List<Chip>) chips) {
                    if (chip != buttonView) {
                        chip.setChecked(false);
                    }
                }
                int id = buttonView.getId();
                if (id == R.id.f_tracks_filter_personal) {
                    viewModel = fragment.tracksViewModel;
                    // Personal is stored as category 1 and business as 0. An unchanged value
                    // returns without calling TrackListViewModel.postRows.
                    Integer category = 1;
                    if (Objects.equals(viewModel.filterCategory, category)) {
                        return;
                    }
                    viewModel.filterCategory = category;
                    trackListData = viewModel.trackListData;
                } else if (id == R.id.f_tracks_filter_business) {
                    viewModel = fragment.tracksViewModel;
                    Integer category = 0;
                    if (Objects.equals(viewModel.filterCategory, category)) {
                        return;
                    }
                    viewModel.filterCategory = category;
                    trackListData = viewModel.trackListData;
                } else {
                    // The needs-review chip only ever sets excludeMarked to true; other ids return
                    // with nothing changed.
                    if (id != R.id.f_tracks_filter_needs_review) {
                        return;
                    }
                    viewModel = fragment.tracksViewModel;
                    if (viewModel.excludeMarked) {
                        return;
                    }
                    viewModel.excludeMarked = true;
                    trackListData = viewModel.trackListData;
                }
                // Reached only when a branch above actually changed a value.
                TrackListViewModel.postRows(viewModel, false, trackListData);
                return;
            }
        }
    }
}
