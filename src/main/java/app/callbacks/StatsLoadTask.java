/*
 * Performs background work for a recording-stats screen, chosen by `kind`. Kind 0 queries all
 * tracks of the selected car that start in the current calendar year. From them it derives month
 * and year distance and track counts, splitting tracks that span several days by their points.
 * When mileage rates are valid and a host track exists, it also computes mileage costs. It then
 * posts every result to the fragment's handler in one `TrackStatsUpdater`. Kind 1 clears the
 * fragment's pending-update flag and hands the map update to the fragment's executor; any other
 * kind clears the map and the cached car color.
 */
package app.callbacks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.MileageRateUtils;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import provider.TrackProviderContract;
import logging.AppLog;
import app.ui3.Units;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Runnable used by RecordingStatsDetailsFragment.
 *
 * Kind:
 *  0 → month / year statistics and mileage costs
 *  1 → schedules the map update
 *  other → resets the map
 */
public final class StatsLoadTask implements Runnable {

    /**
     * 0 loads statistics, 1 schedules the map update, and any other value resets the map.
     */
    public final int kind;
    public final RecordingStatsDetailsFragment fragment;

    public StatsLoadTask(RecordingStatsDetailsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RecordingStatsDetailsFragment frag = fragment;

        if (kind == 0) {
            // ============ tiles + stats ============
            FragmentActivity context = frag.getActivity();
            // Does nothing when the fragment is detached or has no activity, so no query runs and
            // nothing is posted.
            if (context != null && frag.isAdded()) {
                long carId = AppUtils.getSelectedCarId(frag.preferences);
                String key = context.getString(R.string.metric_units_key);
                // The metric flag is read from a named preferences file and defaults to true.
                boolean metric = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).getBoolean(key, true);

                // current month/year
                java.util.Calendar now = java.util.Calendar.getInstance();
                int year = now.get(java.util.Calendar.YEAR);
                // `Calendar.MONTH` is 0-based, so January is 0; later comparisons use the same
                // field, so no adjustment is needed.
                int month = now.get(java.util.Calendar.MONTH); // 0-based

                // Tracks of this car starting within the current year
                MyTracksProviderUtilsImpl trackStore = frag.trackStore;
                List<Track> allTracks = new ArrayList<>();
                Cursor cursor = null;
                try {
                    java.util.Calendar yearStart = java.util.Calendar.getInstance();
                    // The bounds are local-time January 1 00:00:00.000 through December 31
                    // 23:59:59.999, both inclusive, and they are applied to start time only. A
                    // track starting on December 31 and ending in January is therefore loaded.
                    yearStart.set(year, 0, 1, 0, 0, 0);
                    yearStart.set(java.util.Calendar.MILLISECOND, 0);
                    java.util.Calendar yearEnd = java.util.Calendar.getInstance();
                    yearEnd.set(year, 11, 31, 23, 59, 59);
                    yearEnd.set(java.util.Calendar.MILLISECOND, 999);
                    String[] selectionArgs = {String.valueOf(carId), String.valueOf(yearStart.getTimeInMillis()),
                            String.valueOf(yearEnd.getTimeInMillis())};
                    // Rows come back in ascending start time; the odometer sums below compare
                    // start times directly and do not depend on this order.
                    cursor = ((ContentResolver) trackStore.contentResolver).query(TrackProviderContract.CONTENT_URI, null,
                            "carId = ? AND starttime >= ? AND starttime <= ?", selectionArgs, "starttime ASC");
                    // An empty result leaves `allTracks` empty, so every total stays zero and no
                    // costs are computed.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            allTracks.add(MyTracksProviderUtilsImpl.createTrack(cursor));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // On a query failure the tracks read so far are kept and processing continues;
                    // the cursor is closed in every case.
                    AppLog.logger.error(e, "getAllTracks(carId, year) failed");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Calculate total for the current month
                MyTracksProviderUtilsImpl pointStore = frag.trackStore;
                AppLog.logger.debug(("getTotalData(), year: " +
                        year + ", month: " + month));
                List<Track> crossingTracks = new ArrayList<>();
                java.util.Calendar startCal = java.util.Calendar.getInstance();
                java.util.Calendar endCal = java.util.Calendar.getInstance();
                long monthTrackCount = 0L;
                double monthDistance = 0.0;
                for (Track t : allTracks) {
                    startCal.setTimeInMillis(t.stats.startTime);
                    endCal.setTimeInMillis(t.stats.stopTime);
                    // A track counts whole toward the month, distance and count, only when both
                    // its start and end fall in the current month and year.
                    if (startCal.get(java.util.Calendar.MONTH) == month && startCal.get(java.util.Calendar.YEAR) == year
                            && endCal.get(java.util.Calendar.MONTH) == month && endCal.get(java.util.Calendar.YEAR) == year) {
                        monthDistance += t.stats.totalDistance;
                        monthTrackCount += 1L;
                        AppLog.logger.debug("--> valid, " + t.stats.totalDistance);
                    } else if (startCal.get(java.util.Calendar.DAY_OF_MONTH) != endCal.get(java.util.Calendar.DAY_OF_MONTH)
                            || startCal.get(java.util.Calendar.MONTH) != endCal.get(java.util.Calendar.MONTH)
                            || startCal.get(java.util.Calendar.YEAR) != endCal.get(java.util.Calendar.YEAR)) {
                        // track spans several days, only its points within the month are counted
                        crossingTracks.add(t);
                        AppLog.logger.debug("--> invalid, " + t.stats.totalDistance);
                    }
                }
                // The sum is a double, so each segment keeps its fractional meters. Adding a 3.7 m
                // segment to 10 gives 13.7.
                double crossingDistance = 0.0;
                for (Track t : crossingTracks) {
                    // Points are loaded per crossing track; a null list adds nothing.
                    List<Trackpoint> points = pointStore.getTrackpoints(t.id);
                    if (points != null) {
                        java.util.Calendar pointCal = java.util.Calendar.getInstance();
                        Location previous = null;
                        for (int i = 0; i < points.size(); i++) {
                            Location point = points.get(i);
                            pointCal.setTimeInMillis(point.getTime());
                            // A segment counts when its end point lies in the current month and
                            // year, even if its start point does not. With points at January 31
                            // 23:59 and February 1 00:01 and February as the current month, that
                            // whole segment is counted.
                            if (previous != null && pointCal.get(java.util.Calendar.MONTH) == month
                                    && pointCal.get(java.util.Calendar.YEAR) == year) {
                                crossingDistance = crossingDistance + previous.distanceTo(point);
                                point.getTime();
                                previous.getTime();
                            }
                            // `previous` advances on every point, so the next segment always
                            // starts at the immediately preceding point, in or out of the month.
                            previous = point;
                        }
                    }
                }
                Pair<Double, Long> monthStats = new Pair<>(monthDistance + crossingDistance, monthTrackCount);
                double totalDistance = monthStats.first;       // meters
                long totalTracks = monthStats.second; // number of tracks
                // Converts meters to display parts for the chosen unit system.
                String[] monthDistanceParts = Units.distanceParts(context, totalDistance, metric);

                // Calculate for the entire year
                java.util.Calendar tCal = java.util.Calendar.getInstance();
                double yearTotal = 0.0;
                long yearTracks = 0L;
                for (Track t : allTracks) {
                    if (t == null || t.stats == null) continue;
                    long start = t.stats.startTime;
                    long end = t.stats.stopTime;
                    tCal.setTimeInMillis(start);
                    int startYear = tCal.get(java.util.Calendar.YEAR);
                    tCal.setTimeInMillis(end);
                    int endYear = tCal.get(java.util.Calendar.YEAR);
                    // Unlike the month total, a track that starts or ends outside the current year
                    // is excluded entirely rather than split by its points.
                    if (startYear == year && endYear == year) {
                        yearTotal += t.stats.totalDistance;
                        yearTracks += 1L;
                    }
                }
                String[] yearDistanceParts = Units.distanceParts(context, yearTotal, metric);


                // host track
                Track hostTrack = frag.getLastTrack2();
                boolean hasHostTrack = (hostTrack != null);

                Car activeCar = null;
                if (hasHostTrack) {
                    activeCar = frag.trackStore.getCarById(hostTrack.carId);
                }
                Long hostId = hasHostTrack ? hostTrack.id : null;

                frag.lastTrackMoreDetails.setOnClickListener(new androidx.appcompat.app.q0_2(frag, context, hostId, hostTrack));
                frag.lastTrackMenu.setOnClickListener(new OpenTrackStatsClickListener(frag, context, hostId));

                // The effective rate and both trip costs are computed only when the rate state is
                // valid and a host track exists; otherwise costs stay 0 and the currencies and
                // effective rate stay null.
                boolean mileageRateEnabled = MileageRateUtils.isRateStateValid(frag.preferences);

                // Cost of the trips of the current month
                double tripCost = 0.0;
                String tripCostCurrency = null;
                // Cost of the trips of the current year
                double yearTripCost = 0.0;
                String yearTripCostCurrency = null;
                // Rate of the host track
                Double effectiveRate = null;
                String effectiveRateLabel = null;
                if (mileageRateEnabled && hostTrack != null) {
                    long trackTime = hostTrack.stats.startTime;

                    // ===== Calculate effective rate at the time of the host track =====
                    double carOdometer = 0; // meters
                    java.util.Calendar yearCal = java.util.Calendar.getInstance();
                    for (Track t : allTracks) {
                        if (t == null || t.stats == null) continue;
                        if (t.id == hostTrack.id) continue;
                        long s = t.stats.startTime;
                        yearCal.setTimeInMillis(s);
                        if (yearCal.get(java.util.Calendar.YEAR) == year && s < trackTime) {
                            carOdometer += t.stats.totalDistance;
                        }
                    }

                    // `calculateCost` gets the start time, the host distance and that odometer; a
                    // null result leaves both effective values null.
                    Pair<Double, String> effectiveRateResult = MileageRateUtils.calculateCost(trackTime, hostTrack.stats.totalDistance, carOdometer, context, frag.preferences);
                    if (effectiveRateResult != null) {
                        effectiveRate = effectiveRateResult.first;
                        effectiveRateLabel = effectiveRateResult.second;
                    }


                    // ===== Calculate total cost of the trips of the current month =====

                    // Already sorted by startTime (from query with "starttime ASC")
                    final java.util.Calendar calTrack = java.util.Calendar.getInstance();
                    final java.util.Calendar calRate = java.util.Calendar.getInstance();
                    String commonCurrency = null;
                    double totalTripCost = 0.0;
                    for (Track t : allTracks) {
                        if (t == null || t.stats == null) continue;
                        // Only tracks with category 0 are costed; other categories add neither
                        // cost nor currency.
                        if (t.trackCategory != 0) continue;
                        long ts = t.stats.startTime;
                        long te = t.stats.stopTime;
                        calTrack.setTimeInMillis(ts);
                        int year1 = calTrack.get(java.util.Calendar.YEAR);
                        int month1 = calTrack.get(java.util.Calendar.MONTH);
                        calTrack.setTimeInMillis(te);
                        int year2 = calTrack.get(java.util.Calendar.YEAR);
                        int month2 = calTrack.get(java.util.Calendar.MONTH);
                        // Month costs include only tracks lying wholly in the month, so multi-day
                        // crossing tracks add distance above but no cost here.
                        if (year1 == year && year2 == year && month1 == month && month2 == month) {
                            // Calculate odometer at trip start by summing all previous tracks
                            double carOdometer2 = 0.0;
                            // The odometer is recomputed from scratch for each costed track by
                            // scanning all tracks, so the number of passes grows with the square
                            // of the track count.
                            for (Track prev : allTracks) {
                                if (prev == null || prev.stats == null) continue;
                                if (prev.id == t.id) continue; // skip self
                                long prevStart = prev.stats.startTime;
                                calRate.setTimeInMillis(prevStart);
                                if (calRate.get(java.util.Calendar.YEAR) != year) continue;
                                if (prevStart < ts) {
                                    carOdometer2 += prev.stats.totalDistance;
                                }
                            }

                            // Calculate cost for this trip
                            Pair<Double, String> tripCostResult = MileageRateUtils.calculateCost(ts, t.stats.totalDistance, carOdometer2, context, frag.preferences);
                            if (tripCostResult != null) {
                                // The first non-null result fixes the currency. If a later trip
                                // returns a different one, the month total drops to 0 with a null
                                // currency and the loop stops: trips priced A, A, B end as 0 and
                                // null. Null results are skipped.
                                if (commonCurrency == null) commonCurrency = tripCostResult.second;
                                else if (!commonCurrency.equals(tripCostResult.second)) {
                                    commonCurrency = null;
                                    totalTripCost = 0.0;
                                    break;
                                }
                                totalTripCost += tripCostResult.first;
                            }
                        }
                    }
                    tripCost = totalTripCost;
                    tripCostCurrency = commonCurrency;

                    // ===== Calculate total cost of the trips of the current year =====
                    String commonYearCurrency = null;
                    double totalYearTripCost = 0.0;
                    // Same as the month pass, but any category-0 track starting and ending in the
                    // current year is costed, with the same currency rule.
                    for (Track t : allTracks) {
                        if (t == null || t.stats == null) continue;
                        if (t.trackCategory != 0) continue;
                        long ts = t.stats.startTime;
                        long te = t.stats.stopTime;
                        calTrack.setTimeInMillis(ts);
                        int year1 = calTrack.get(java.util.Calendar.YEAR);
                        calTrack.setTimeInMillis(te);
                        int year2 = calTrack.get(java.util.Calendar.YEAR);
                        if (year1 == year && year2 == year) {
                            // Calculate odometer at trip start by summing all previous tracks
                            double carOdometer3 = 0.0;
                            for (Track prev : allTracks) {
                                if (prev == null || prev.stats == null) continue;
                                if (prev.id == t.id) continue; // skip self
                                long prevStart = prev.stats.startTime;
                                calRate.setTimeInMillis(prevStart);
                                if (calRate.get(java.util.Calendar.YEAR) != year) continue;
                                if (prevStart < ts) {
                                    carOdometer3 += prev.stats.totalDistance;
                                }
                            }

                            // Calculate cost for this trip
                            Pair<Double, String> tripCostResult = MileageRateUtils.calculateCost(ts, t.stats.totalDistance, carOdometer3, context, frag.preferences);
                            if (tripCostResult != null) {
                                if (commonYearCurrency == null)
                                    commonYearCurrency = tripCostResult.second;
                                else if (!commonYearCurrency.equals(tripCostResult.second)) {
                                    // A currency mismatch anywhere in the year discards the year
                                    // total, independently of the month result.
                                    commonYearCurrency = null;
                                    totalYearTripCost = 0.0;
                                    break;
                                }
                                totalYearTripCost += tripCostResult.first;
                            }
                        }
                    }
                    yearTripCost = totalYearTripCost;
                    yearTripCostCurrency = commonYearCurrency;
                }

                // All computed values go to the handler in one runnable, so the view update
                // happens on the handler's thread rather than here.
                frag.handler.post(new TrackStatsUpdater(frag, hasHostTrack, monthDistanceParts, totalTracks, mileageRateEnabled, tripCost, tripCostCurrency, yearDistanceParts, yearTracks, yearTripCost, yearTripCostCurrency, activeCar, hostTrack, context, metric, effectiveRate, effectiveRateLabel));
            }
            return;
        }

        // The flag is cleared before the guards so a new update can be scheduled even if this one
        // returns early.
        if (kind == 1) {
            // ============ map update ============
            frag.updateScheduled = false;

            // Skips the update when the map, attachment, context or preferences are missing.
            if (frag.googleMap == null || !frag.isAdded() || frag.getContext() == null || frag.preferences == null)
                return;

            FragmentActivity activity = frag.getActivity();
            if (activity == null) return;
            // The actual map update runs as a further task on the fragment's executor, given the
            // fragment and its activity.
            frag.executor.execute(new androidx.appcompat.app.u_2(5, frag, activity));
            return;
        }

        // reset the map
        if (frag.googleMap != null) {
            // Any other kind clears the map, drops the cached car color, and shows the map
            // thumbnail again if it exists.
            frag.googleMap.clear();
        }
        frag.cachedCarColor = null;
        frag.cachedColorValue = Integer.MIN_VALUE;
        if (frag.lastMapThumb != null) {
            frag.lastMapThumb.setVisibility(View.VISIBLE);
        }
    }
}
