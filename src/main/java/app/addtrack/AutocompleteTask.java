/*
 * Runs one address autocomplete lookup for the start or end field of the add-track screen in two
 * hops. A mode 0 instance logs the request and queues a mode 1 copy of itself on the activity's
 * background executor, and the mode 1 copy fetches suggestions from GeoapifyService. The result
 * goes to the UI thread as an AutocompleteResultRunnable only if the request's version still
 * equals the activity's counter for that field and that field's suggestion is not locked. Failures
 * are posted to the UI thread as an error runnable instead.
 */
package app.addtrack;

import app.geofence.AutocompleteResultRunnable;
import app.routing.GeoapifyService;

import kotlin.collections.CollectionsKt;

import com.synovia.mycartracks.ui.activity.AddTrackActivity;

import logging.AppLog;
import logging.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class AutocompleteTask implements Runnable {

    public final AddTrackActivity activity;
    /**
     * Value of the field's request counter taken when the lookup was requested, compared with the
     * live counter after the fetch.
     */
    public final int version;
    /**
     * 0 means dispatch to the background executor; any other value performs the lookup on the
     * current thread.
     */
    public final int mode;
    public final boolean isStart;
    public final String query;

    public AutocompleteTask(final boolean isStart, final String query, final int version,
                            final AddTrackActivity activity, final int mode) {
        this.mode = mode;
        this.isStart = isStart;
        this.query = query;
        this.version = version;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Hand the lookup over to the background executor
                final int default_FLAG = AddTrackActivity.DEFAULT_FLAG;
                final Logger logger = AppLog.logger;
                final Object[] args = new Object[3];
                args[0] = isStart;
                args[1] = query;
                args[2] = version;
                logger.log("Autocomplete runnable start=%s query=\"%s\" v=%d", args);
                // The copy keeps every field but the mode, so the version captured at request time
                // reaches the fetch unchanged.
                activity.backgroundExecutor
                        .execute(new AutocompleteTask(isStart,
                                query,
                                version,
                                activity,
                                1));
                return;
            }
            default: {
                final Object[] array = new Object[3];
                final boolean start = isStart;
                final String query = this.query;
                final int version = this.version;
                final AddTrackActivity activity = this.activity;

                final int default_FLAG = AddTrackActivity.DEFAULT_FLAG;
                try {
                    final Logger logger = AppLog.logger;
                    array[0] = start;
                    array[1] = query;
                    array[2] = version;
                    logger.log("Autocomplete fetch start=%s query=\"%s\" v=%d", array);
                    // Blocking network call; the mode 0 path queues it on the background executor
                    // rather than running it where that path was called.
                    final List autocompleteAddress = GeoapifyService.autocompleteAddress(activity, query);
                    final List suggestions = autocompleteAddress;
                    logger.log("Autocomplete suggestions (%d): %s", suggestions.size(),
                            CollectionsKt.joinToString((Iterable) suggestions, ", ", "", "", -1, "...", null));
                    AtomicInteger atomicInteger;
                    // isStart picks which counter to read: startRequestCount for the start field,
                    // endRequestCount for the end field.
                    if (start) {
                        atomicInteger = activity.startRequestCount;
                    } else {
                        atomicInteger = activity.endRequestCount;
                    }
                    final int getState = atomicInteger.get();
                    // Drop results of outdated requests and of fields whose selection is locked
                    if (version != getState) {
                        // Worked case: a task created with version 3 finishes after the end
                        // counter has reached 4, so 3 != 4 and its suggestions are only logged.
                        // Only a task whose version equals the current count can reach the UI.
                        logger.log("Autocomplete ignored (version mismatch) start=%s v=%d current=%d", start, version, getState);
                    } else {
                        boolean locked;

                        if (start) {
                            locked = activity.getState().getStartSuggestionLocked();
                        } else {
                            locked = activity.getState().getEndSuggestionLocked();
                        }
                        if (locked) {
                            logger.log("Autocomplete ignored because selection locked start=%s v=%d", start, version);
                        } else {
                            // The activity is updated through runOnUiThread, since this code runs
                            // on the executor thread in the mode 1 path.
                            activity.runOnUiThread(new AutocompleteResultRunnable
                                    (activity,
                                            start,
                                            autocompleteAddress,
                                            1));
                        }
                    }
                }
                catch (final Exception exception) {
                    // Any Exception from the fetch, the logging or the state reads ends here, and
                    // the error is posted to the UI thread together with the start flag naming the
                    // field.
                    AppLog.logger.error(exception, "Autocomplete failed");
                    activity.runOnUiThread
                            (new AutocompleteResultRunnable
                                    (activity,
                                            exception,
                                            start));
                }
                return;
            }
        }
    }
}
