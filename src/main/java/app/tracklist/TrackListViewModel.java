/*
 * Keeps the tracks loaded so far in tracksById, fetched month by month through TrackRepository on
 * a single-thread executor. It turns them into filtered list rows with month and day summary
 * headers, posted to trackListData. currentYear/currentMonth and loadedYear/loadedMonth mark the
 * paging window; loadMore moves the older edge back, guarded by the volatile loading and
 * reachedEnd flags that TrackListTask clears or sets. tracksById is shared between the main thread
 * and the executor and is accessed while synchronized on itself. Unpinning returns a track held in
 * pendingTracks to the list, and onCleared unregisters the listeners and stops the executor.
 */
package app.tracklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.internal.contextmanager.q1_2;

import app.callbacks.CallbackAdapter;
import app.tracking.PreferenceChangeListener;
import comparators.RateSortComparator;
import logging.AppLog;
import provider.Track2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ViewModel + controller. Holds DB tracks, selected tracks, applies filters,
 * and builds the display list with month and day summaries.
 */
public final class TrackListViewModel extends ViewModel {

    /**
     * Created here with this view model's reload callback attached; its content observer is
     * unregistered again in onCleared.
     */
    public final TrackRepository repository;
    public final SharedPreferences prefs;
    public final Context appContext;
    public final PreferenceChangeListener prefsListener;

    /** Formatted list for UI */
    public final MutableLiveData trackListData = new MutableLiveData();

    /** Loading indicator – true while tracks are being fetched */
    public final MutableLiveData loadingData = new MutableLiveData(false);

    // filters
    public Integer filterCategory = null;
    /**
     * filterStartMillis and filterEndMillis form a half-open range. buildDisplayRows checks only
     * the start for null, so the end has to be set whenever the start is, as setDateRange does.
     */
    public Long filterStartMillis = null;
    public Long filterEndMillis = null;
    public boolean excludeMarked = false;
    public Long vehicleFilterCarId = null;
    public final String searchText = "";
    public final MutableLiveData loadingStatus = new MutableLiveData();

    /**
     * A single worker thread, so TrackListTask jobs run strictly in submission order;
     * processPendingIds relies on this when it queues several jobs.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** All loaded tracks, keyed by track id. */
    public final LinkedHashMap<Long, Track2> tracksById = new LinkedHashMap<>();

    /** Selected (pinned) track ids. */
    public final HashSet<Long> selectedIds = new HashSet<>();

    /** Tracks restored to the list when they are unpinned */
    public final LinkedHashMap<Long, Track2> pendingTracks = new LinkedHashMap<>();

    /**
     * Guards pendingIds and pendingScheduled; TrackListTask drains both together while holding it.
     */
    public final Object lock = new Object();
    public final HashSet<Long> pendingIds = new HashSet<>();
    public boolean pendingScheduled = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Loaded months: currentYear/currentMonth = newest, loadedYear/loadedMonth = oldest loaded
    public int currentYear;
    public int currentMonth;
    public int loadedYear;
    public int loadedMonth;
    /**
     * Both flags are written on the executor thread and read on the main thread, hence volatile;
     * loadMore returns early while either one is set.
     */
    public volatile boolean loading = false;
    public volatile boolean reachedEnd = false;

    /**
     * Only sets up the repository, the preference listener and a paging window on the current
     * month; no load is queued here, and reloadAll is what starts one.
     */
    public TrackListViewModel(Context context, SharedPreferences prefs) {
        this.appContext = context.getApplicationContext();
        this.prefs = prefs;
        this.repository = new TrackRepository(appContext, prefs);
        repository.reloadCallback = new CallbackAdapter(this, 10);
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; months here and in TrackRepository.loadTrackRowsForMonth
        // run 1 to 12.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        loadedYear = currentYear;
        loadedMonth = currentMonth;
        prefsListener = new PreferenceChangeListener(this, 2);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Copies every field into a new Track2; primitives are duplicated, while reference-typed
     * fields such as name are shared with the source.
     */
    public static Track2 copyTrackItem(Track2 source) {
        Track2 t = new Track2();
        t.trackId = source.trackId;
        t.name = source.name;
        t.description = source.description;
        t.category = source.category;
        t.reviewed = source.reviewed;
        t.syncStatus = source.syncStatus;
        t.startTime = source.startTime;
        t.durationMillis = source.durationMillis;
        t.distance = source.distance;
        t.carId = source.carId;
        t.carBrand = source.carBrand;
        t.carModel = source.carModel;
        t.carYear = source.carYear;
        t.mileage = source.mileage;
        t.mileageUnit = source.mileageUnit;
        return t;
    }

    /**
     * Builds display rows: filtered tracks with month and day summary items,
     * followed by a trailing item depending on the loading and filter state.
     */
    public final ArrayList<TrackListItem> buildDisplayRows(ArrayList<Track2> source, boolean isBuildingOrFilling) {
        // Filter
        ArrayList<Track2> filtered = new ArrayList<>();
        Track2 r;
        // Filters run in order: date range, reviewed mark, category, vehicle, then name search. A
        // track is skipped by the first filter that rejects it.
        for (Track2 statementNtracker : source) {
            r = statementNtracker;
            // Start is inclusive and end exclusive, e.g. a track starting exactly at
            // filterEndMillis is left out.
            if (filterStartMillis != null && (r.startTime < filterStartMillis || r.startTime >= filterEndMillis))
                continue;
            // Any nonzero reviewed value counts as marked.
            if (excludeMarked && r.reviewed != 0) continue;
            if (filterCategory != null && r.category != filterCategory) continue;
            if (vehicleFilterCarId != null) {
                Object[] os0 = new Object[0];
                AppLog.logger.debug("XXXX r.carId: " + r.carId + ", vehicleFilterCarId: " + vehicleFilterCarId, os0);
                if (vehicleFilterCarId == null || r.carId != vehicleFilterCarId) continue;
            }
            // Search filter (matches track name)
            if (!searchText.isEmpty()) {
                if (r.name == null || !r.name.toLowerCase().contains(searchText))
                    continue;
            }
            filtered.add(r);
        }

        // The grouping loop below emits a header whenever the key differs from the previous
        // track's key. Tracks of the same month and day therefore have to be adjacent in this
        // order, or a month or day gets more than one header.
        filtered.sort(new RateSortComparator(5));

        // Build display list with month/day summary headers
        ArrayList<TrackListItem> result = new ArrayList<>();
        Locale locale = Locale.getDefault();
        // Keys use fixed patterns with Locale.US, so grouping does not depend on the device
        // locale; labels use the locale's best pattern for year-month and for year-month-day.
        SimpleDateFormat monthKeyFmt = new SimpleDateFormat("yyyy-MM", Locale.US);
        SimpleDateFormat monthLabelFmt = new SimpleDateFormat(
                DateFormat.getBestDateTimePattern(locale, "yMMM"), locale);
        SimpleDateFormat dayKeyFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dayLabelFmt = new SimpleDateFormat(
                DateFormat.getBestDateTimePattern(locale, "yMMMd"), locale);

        // Pre-compute month and day aggregates
        HashMap<String, Double> monthTotalDist = new HashMap<>();
        HashMap<String, Long> monthTotalDur = new HashMap<>();
        HashMap<String, Integer> monthTrackCount = new HashMap<>();
        HashMap<String, Double> monthMileage = new HashMap<>();
        HashMap<String, String> monthMileageUnit = new HashMap<>();
        HashMap<String, Double> dayTotalDist = new HashMap<>();
        HashMap<String, Long> dayTotalDur = new HashMap<>();
        HashMap<String, Integer> dayTrackCount = new HashMap<>();
        HashMap<String, Double> dayMileage = new HashMap<>();
        HashMap<String, String> dayMileageUnit = new HashMap<>();
        for (Track2 t : filtered) {
            Date d = new Date(t.startTime);
            String monthKey = monthKeyFmt.format(d);
            String dayKey = dayKeyFmt.format(d);
            monthTotalDist.put(monthKey, monthTotalDist.getOrDefault(monthKey, 0.0) + t.distance);
            monthTotalDur.put(monthKey, monthTotalDur.getOrDefault(monthKey, 0L) + t.durationMillis);
            monthTrackCount.put(monthKey, monthTrackCount.getOrDefault(monthKey, 0) + 1);
            dayTotalDist.put(dayKey, dayTotalDist.getOrDefault(dayKey, 0.0) + t.distance);
            dayTotalDur.put(dayKey, dayTotalDur.getOrDefault(dayKey, 0L) + t.durationMillis);
            dayTrackCount.put(dayKey, dayTrackCount.getOrDefault(dayKey, 0) + 1);
            // Mileage counts only when it is positive and has a unit; e.g. tracks with 3.5 and 2.0
            // on one day give 5.5 for that day and for its month. The unit kept for a key is the
            // last one seen.
            if (t.mileage != null && t.mileage > 0 && !TextUtils.isEmpty(t.mileageUnit)) {
                monthMileage.put(monthKey, monthMileage.getOrDefault(monthKey, 0.0) + t.mileage);
                dayMileage.put(dayKey, dayMileage.getOrDefault(dayKey, 0.0) + t.mileage);
                monthMileageUnit.put(monthKey, t.mileageUnit);
                dayMileageUnit.put(dayKey, t.mileageUnit);
            }
        }

        String lastMonth = null;
        String lastDay = null;
        Track2 track;
        for (Track2 statementNtracker : filtered) {
            track = statementNtracker;
            Date d = new Date(track.startTime);
            String monthKey = monthKeyFmt.format(d);
            String dayKey = dayKeyFmt.format(d);

            // A month change emits the month header and resets lastDay, so the first track of a
            // new month always opens a day header too.
            if (!monthKey.equals(lastMonth)) {
                // A month without any counted mileage gets 0.0 with a null unit; the day header
                // below follows the same rule.
                Double mileage = monthMileage.get(monthKey);
                String mileageUnit = monthMileageUnit.get(monthKey);
                result.add(new TrackSummary(
                        monthKey,
                        monthLabelFmt.format(d),
                        monthTotalDist.get(monthKey),
                        monthTrackCount.get(monthKey),
                        monthTotalDur.get(monthKey),
                        mileage != null ? mileage : 0.0,
                        mileageUnit));
                lastMonth = monthKey;
                lastDay = null;
            }
            if (!dayKey.equals(lastDay)) {
                Double mileage = dayMileage.get(dayKey);
                String mileageUnit = dayMileageUnit.get(dayKey);
                result.add(new DaySummaryItem(
                        dayKey,
                        dayLabelFmt.format(d),
                        dayTotalDist.get(dayKey),
                        dayTrackCount.get(dayKey),
                        dayTotalDur.get(dayKey),
                        mileage != null ? mileage : 0.0,
                        mileageUnit));
                lastDay = dayKey;
            }
            result.add(new TrackMapKey(track.trackId, track));
        }

        boolean isExcludeMarkedChecked = excludeMarked;

        // Trailing row: a HideMapEvent while building, a ClearMapEvent when no filter is active,
        // and no trailing row when any filter is set.
        if (isBuildingOrFilling) {
            result.add(new HideMapEvent());
        } else if (filterCategory == null && searchText.isEmpty() && filterStartMillis == null && !isExcludeMarkedChecked
                && vehicleFilterCarId == null && !isBuildingOrFilling) {
            result.add(new ClearMapEvent());
        }
        return result;
    }

    /**
     * Copies the values under the map's lock, so callers can iterate and build rows without
     * holding it; the Track2 objects themselves are shared.
     */
    public final ArrayList<Track2> getTracksSnapshot() {
        synchronized (tracksById) {
            return new ArrayList<>(tracksById.values());
        }
    }

    public final void setDateRange(long startMillis, long endMillis) {
        // Objects.equals compares the boxed values, so an unchanged range posts nothing; a change
        // rebuilds the rows on the calling thread.
        if (!Objects.equals(filterStartMillis, startMillis)
                || !Objects.equals(filterEndMillis, endMillis)) {
            filterStartMillis = startMillis;
            filterEndMillis = endMillis;
            TrackListViewModel.postRows(this, false, trackListData);
        }
    }

    /**
     * Posts the rows built from the view model's current tracks to the list's live data; building
     * adds the trailing in-progress row while more tracks are loading. Safe from any thread.
     */
    public static void postRows(TrackListViewModel vm, boolean building, MutableLiveData data) {
        // Rows are built on the calling thread, and postValue hands them to the main thread.
        data.postValue(vm.buildDisplayRows(vm.getTracksSnapshot(), building));
    }

    /** Clears all loaded data, resets pagination, and loads fresh from DB. */
    public final void reloadAll() {
        synchronized (tracksById) {
            tracksById.clear();
        }
        loading = false;
        reachedEnd = false;
        // setValue, unlike postValue, must run on the main thread, so reloadAll has to be called
        // there; job 2 later posts false.
        loadingData.setValue(true);
        // The map was just cleared, so this post shows no tracks, only the in-progress trailing
        // row.
        TrackListViewModel.postRows(this, true, trackListData);
        executor.execute(new TrackListTask(this, 2));
    }

    /**
     * Loads the newest month with tracks, searching back up to 24 months,
     * and pre-loads one additional previous month. On success,
     * syncs {@link #currentYear}/{@link #currentMonth}/{@link #loadedYear}/{@link #loadedMonth}.
     */
    public final void loadLatestMonths() {
        Calendar cal = Calendar.getInstance();
        // currentYear/currentMonth always move to today, even when no tracks are found.
        int y2 = cal.get(Calendar.YEAR), m2 = cal.get(Calendar.MONTH) + 1;
        currentYear = y2;
        currentMonth = m2;
        int searchYear = currentYear, searchMonth = currentMonth;
        ArrayList<Track2> result = null;
        // Searches back from this month, up to 24 months. Example: no tracks this month but tracks
        // last month sets loadedMonth to last month, and the pre-load below moves it one month
        // further back.
        for (int i = 0; i < 24; i++) {
            ArrayList<Track2> monthRows = repository.loadTrackRowsForMonth(searchYear, searchMonth);
            if (!monthRows.isEmpty()) {
                result = monthRows;
                loadedYear = searchYear;
                loadedMonth = searchMonth;
                break;
            }
            searchMonth--;
            if (searchMonth == 0) {
                searchMonth = 12;
                searchYear--;
            }
        }

        // With nothing found in 24 months, reachedEnd is set and loadedYear/loadedMonth keep their
        // previous values.
        if (result == null) {
            reachedEnd = true;
            return;
        }

        putTracks(result);

        // Pre-load one more previous month
        int prevMonth = loadedMonth - 1, prevYear = loadedYear;
        if (prevMonth == 0) {
            prevMonth = 12;
            prevYear--;
        }
        // The pointer moves back even when this month is empty, because putTracks just ignores an
        // empty list, so loadMore continues from the month before it.
        ArrayList<Track2> nextResult = repository.loadTrackRowsForMonth(prevYear, prevMonth);
        putTracks(nextResult);
        loadedYear = prevYear;
        loadedMonth = prevMonth;
    }

    /** Loads older months in the background. */
    public final void loadMore() {
        // Prevents overlapping page loads and paging past the end; job 0 clears loading when it is
        // done. Both the main thread and processPendingIds on the executor call this.
        if (loading || reachedEnd) return;
        loading = true;
        // Posts the current rows with the in-progress trailing row right away, before the older
        // month is read.
        ArrayList<TrackListItem> items = buildDisplayRows(getTracksSnapshot(), true);
        trackListData.postValue(items);
        executor.execute(new TrackListTask(this, 0));
    }

    /** Adds loaded tracks to the internal map. No refresh call here — batch in caller. */
    public final void putTracks(ArrayList<Track2> result) {
        // An empty list returns before the lock is taken. An id already present is replaced in
        // place and keeps its original position in the map's order; null entries are skipped.
        if (result.isEmpty()) return;
        synchronized (tracksById) {
            for (Track2 item : result) {
                if (item != null)
                    tracksById.put(item.trackId, item);
            }
        }
    }

    /**
     * Rebuilds {@link #tracksById} from scratch — clears the map and reloads all months
     * that contain loaded tracks.
     */
    public final void rebuildMonthIndex() {
        // Uses postValue, so it can be called from any thread; job 3 reads the list of loaded
        // months before it clears the map.
        loadingData.postValue(true);
        executor.execute(new TrackListTask(this, 3));
    }

    /**
     * Adds or removes a track from the pinned set.
     * When unpinning a pending track, restores it to the visible list.
     */
    public final void setTrackPinned(long trackId, boolean pin) {
        // Ids of zero or below are ignored.
        if (trackId <= 0) return;
        Track2 pt;
        // selectedIds and pendingTracks change together under the lock on selectedIds; pinning
        // only records the id.
        synchronized (selectedIds) {
            if (pin) {
                selectedIds.add(trackId);
                return;
            } else {
                selectedIds.remove(trackId);
                pt = pendingTracks.remove(trackId);
            }
        }
        // A track held in pendingTracks goes back into tracksById and the rows are posted again;
        // unpinning an id with no pending track changes no rows.
        if (pt != null) {
            synchronized (tracksById) {
                tracksById.put(pt.trackId, pt);
            }
            ArrayList<TrackListItem> items = buildDisplayRows(getTracksSnapshot(), false);
            trackListData.postValue(items);
        }
    }

    @Override
    public final void onCleared() {
        TrackRepository repository = this.repository;
        // A failing unregister is logged and does not stop the rest of the cleanup.
        try {
            repository.appContext.getContentResolver().unregisterContentObserver(repository.contentObserver);
        } catch (Exception e) {
            Object[] os = new Object[0];
            AppLog.logger.error(e, "Failed to unregister tracks observer", os);
        }
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        // The null token removes every callback and message queued on mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        // shutdownNow drops the queued TrackListTask jobs and interrupts the one that is running.
        executor.shutdownNow();
    }

}
