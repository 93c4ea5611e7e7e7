/*
 * Runs the view model's background loads on its single-thread executor, with taskType choosing the
 * job: 0 pages back to an older month, 1 rereads the current month, 2 completes the newest-months
 * load started by reloadAll, 3 reloads every month already present, 4 drains the batch of changed
 * ids, and any other value clears everything and reloads the newest months. Jobs other than 4
 * finish by posting rebuilt rows to trackListData. The jobs also clear or set the pagination flags
 * loading and reachedEnd that loadMore checks.
 */
package app.tracklist;

import androidx.appcompat.app.u_2;

import com.google.android.gms.internal.contextmanager.q1_2;

import comparators.RateSortComparator;
import provider.Track2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runnable holding TrackListViewModel background work, selected by task type.
 */
public final class TrackListTask implements Runnable {

    /**
     * Selects the branch in run; values 0 through 4 have their own branch, and anything else takes
     * the default full reload.
     */
    public final int taskType;
    public final TrackListViewModel viewModel;

    public TrackListTask(TrackListViewModel viewModel, int taskType) {
        this.taskType = taskType;
        this.viewModel = viewModel;
    }

    /** Handles the batch of changed track ids collected by the view model. */
    private void processPendingIds() {
        TrackListViewModel vm = this.viewModel;
        HashSet<Long> batch;
        // The batch is copied and cleared under vm.lock, so ids added afterwards go into the next
        // batch instead of being lost between copy and clear; pendingScheduled is reset under the
        // same lock.
        synchronized (vm.lock) {
            batch = new HashSet<>(vm.pendingIds);
            vm.pendingIds.clear();
            vm.pendingScheduled = false;
        }
        if (batch.isEmpty()) return;

        // Full reload: clear tracks and load fresh from DB
        if (batch.contains(-1L)) {
            vm.loadingData.postValue(true);
            vm.executor.execute(new TrackListTask(vm, 5));
            return;
        }

        ArrayList<Long> keepBatch = new ArrayList<>();
        boolean hasNewTracks = false;

        // Splits the ids into ones already loaded and new ones; a single unknown id is enough to
        // switch to the reload path below.
        synchronized (vm.tracksById) {
            Iterator<Long> iterator = batch.iterator();
            while (iterator.hasNext()) {
                Long id = iterator.next();
                if (vm.tracksById.containsKey(id)) {
                    keepBatch.add(id);
                } else {
                    hasNewTracks = true;
                }
            }
        }

        // The single-thread executor runs these in submission order: the reread of the current
        // month, then the page-back job that loadMore queues when reachedEnd was set and loading
        // is clear, then the rebuild of all loaded months. Known ids in the same batch are not
        // handed on separately, because the rebuild rereads their months.
        if (hasNewTracks) {
            if (vm.reachedEnd) {
                vm.reachedEnd = false;
                // A new track of the current month (a recording, a trip just added) is not older
                // than the loaded ones, so the current month is read again as well.
                vm.executor.execute(new TrackListTask(vm, 1));
                vm.loadMore();
            } else {
                vm.executor.execute(new TrackListTask(vm, 1));
            }
            vm.executor.execute(new TrackListTask(vm, 3));
            return;
        }

        // Only updates to tracks that are already loaded remain here; they go to the executor
        // together as one list.
        if (!keepBatch.isEmpty()) {
            vm.executor.execute(new u_2(11, vm, keepBatch));
        }
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                TrackListViewModel vm = this.viewModel;
                boolean found = false;
                // Steps back one month per try, at most 12 tries; from month 1 of year Y the step
                // gives month 12 of Y-1. loadedMonth stays on the month that was found, or 12
                // months back when every try was empty.
                for (int i = 0; i < 12; i++) {
                    vm.loadedMonth--;
                    if (vm.loadedMonth == 0) {
                        vm.loadedMonth = 12;
                        vm.loadedYear--;
                    }
                    ArrayList<Track2> result = vm.repository.loadTrackRowsForMonth(vm.loadedYear, vm.loadedMonth);
                    if (!result.isEmpty()) {
                        vm.putTracks(result);
                        found = true;
                        break;
                    }
                }
                // With no tracks in the last 12 steps, reachedEnd makes later loadMore calls
                // return early until something resets it.
                if (!found) {
                    vm.reachedEnd = true;
                }
                // Clears the flag that loadMore set, so the next page request can run.
                vm.loading = false;
                ArrayList<TrackListItem> items = vm.buildDisplayRows(vm.getTracksSnapshot(), false);
                vm.trackListData.postValue(items);
                return;
            }
            case 1: {
                TrackListViewModel vm = this.viewModel;
                // Rows are fetched before the lock is taken. The old entries of this month are
                // removed and the fresh ones inserted under one lock, so a snapshot never sees the
                // month half replaced, and tracks that left the month drop out.
                ArrayList<Track2> result = vm.repository.loadTrackRowsForMonth(vm.currentYear, vm.currentMonth);
                synchronized (vm.tracksById) {
                    Iterator<Map.Entry<Long, Track2>> iterator = vm.tracksById.entrySet().iterator();
                    Calendar cal = Calendar.getInstance();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, Track2> e = iterator.next();
                        cal.setTimeInMillis(e.getValue().startTime);
                        // Calendar.MONTH is zero-based, hence the +1 to compare with currentMonth,
                        // which runs 1 to 12.
                        if (cal.get(Calendar.YEAR) == vm.currentYear
                                && (cal.get(Calendar.MONTH) + 1) == vm.currentMonth) {
                            iterator.remove();
                        }
                    }
                    vm.putTracks(result);
                }
                TrackListViewModel.postRows(vm, false, vm.trackListData);
                return;
            }
            case 2: {
                TrackListViewModel vm = this.viewModel;
                // Follows reloadAll, which has already cleared the map and raised the loading
                // indicator; this job lowers it again.
                vm.loadLatestMonths();
                ArrayList<TrackListItem> items = vm.buildDisplayRows(vm.getTracksSnapshot(), false);
                vm.trackListData.postValue(items);
                vm.loadingData.postValue(false);
                return;
            }
            case 3: {
                TrackListViewModel vm = this.viewModel;
                ArrayList<int[]> months;
                synchronized (vm.tracksById) {
                    // The LinkedHashSet keeps one year-month string per month, e.g. "Y-3" once
                    // however many tracks fall in March; splitting on '-' turns each string back
                    // into {year, month}.
                    Set<String> monthSet = new LinkedHashSet<>();
                    Calendar cal = Calendar.getInstance();
                    for (Track2 r : vm.tracksById.values()) {
                        cal.setTimeInMillis(r.startTime);
                        monthSet.add(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1));
                    }
                    months = new ArrayList<>();
                    for (String s : monthSet) {
                        String[] parts = s.split("-");
                        months.add(new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])});
                    }
                    months.sort(new RateSortComparator(6));
                }
                // The map is emptied only after the month list has been taken, and then each
                // listed month is read again from the database.
                synchronized (vm.tracksById) {
                    vm.tracksById.clear();
                }
                vm.loading = false;
                vm.reachedEnd = false;
                // When nothing was loaded before, this falls back to the same newest-months search
                // that the default job uses.
                if (months.isEmpty()) {
                    vm.loadLatestMonths();
                } else {
                    for (int[] ym : months) {
                        ArrayList<Track2> result = vm.repository.loadTrackRowsForMonth(ym[0], ym[1]);
                        vm.putTracks(result);
                    }
                    vm.reachedEnd = false;
                    // The month sorted last becomes loadedYear/loadedMonth, the point from which
                    // job 0 steps further back.
                    int[] last = months.get(months.size() - 1);
                    vm.loadedYear = last[0];
                    vm.loadedMonth = last[1];
                }
                vm.loadingData.postValue(false);
                TrackListViewModel.postRows(vm, false, vm.trackListData);
                return;
            }
            case 4: {
                processPendingIds();
                return;
            }
            default: {
                // Drops every loaded track and resets both pagination flags before searching for
                // the newest months again.
                TrackListViewModel vm = this.viewModel;
                synchronized (vm.tracksById) {
                    vm.tracksById.clear();
                }
                vm.loading = false;
                vm.reachedEnd = false;
                vm.loadLatestMonths();
                vm.loadingData.postValue(false);
                TrackListViewModel.postRows(vm, false, vm.trackListData);
                return;
            }
        }
    }
}
