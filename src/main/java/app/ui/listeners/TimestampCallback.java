/*
 * One class serves two unrelated callbacks, chosen by constructor. Built with a WorkHoursContext,
 * accept takes a picked time and stores it as the work-hours start (kind 0) or end (any other
 * kind) for the activity's day, after checking it against the stored timestamp, then refreshes
 * labels and work-hours setup. Built with a TransportContext, apply runs against a database and
 * upserts that context's next request time, keyed by backend name and priority.
 */
package app.ui.listeners;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.WorkHoursDetailActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.DateFormats;
import com.synovia.mycartracks.support.MillisCallback;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;
import mapping.PriorityMapper;
import persistence.DatabaseFunction;
import runtime.TransportContext;
import transport.TransportPriority;

public final class TimestampCallback implements MillisCallback, DatabaseFunction {
  public final int kind;
  public final long timestamp;
  /**
   * Holds either a WorkHoursContext or a TransportContext; accept and apply cast it, so each works
   * only on an instance built with the matching constructor.
   */
  public final Object payload;

  public TimestampCallback(WorkHoursContext settings, long timestamp, int kind) {
    this.kind = kind;
    this.payload = settings;
    this.timestamp = timestamp;
  }

  public TimestampCallback( long timestamp, TransportContext transportContext ) {
    this.kind = 2;
    this.timestamp = timestamp;
    this.payload = transportContext;
  }

  @Override
  public void accept(long millis) {
    switch (kind) {
      case 0: {
        // picked value is the start time, stored timestamp is the end time
        WorkHoursContext settings = (WorkHoursContext)payload;
        AppLog.logger.log("formattedDatetime: " + DateFormats.DATE_TIME_FORMAT.format(Long.valueOf(millis)));
        WorkHoursDetailActivity activity = (WorkHoursDetailActivity) settings.target;
        boolean isEndSuccessful = WorkHoursDetailActivity.isStartBeforeEnd(activity, millis, timestamp);
        // If the check fails, only a message is shown; nothing is saved or refreshed.
        if (!isEndSuccessful) {
          AppUtils.showMessage(activity, activity.getString(R.string.start_time_before_end_time));
        } else {
          PreferenceStore.setWorkHoursStartTime(activity.dayOfWeek, millis, activity.prefs);
          activity.updateTimeLabels();
          AppUtils.initWorkHours(activity);
        }

        return;
      }
      default: {
        // picked value is the end time, stored timestamp is the start time
        WorkHoursContext settings = (WorkHoursContext)payload;
        AppLog.logger.log("formattedDatetime: " + DateFormats.DATE_TIME_FORMAT.format(Long.valueOf(millis)));
        WorkHoursDetailActivity activity = (WorkHoursDetailActivity) settings.target;
        // The arguments are swapped relative to kind 0, so the check still receives the start
        // first and then the end.
        boolean isEndSuccessful = WorkHoursDetailActivity.isStartBeforeEnd(activity, timestamp, millis);
        if (!isEndSuccessful) {
          AppUtils.showMessage(activity, activity.getString(R.string.start_time_before_end_time));
        } else {
          PreferenceStore.setWorkHoursEndTime(activity.dayOfWeek, millis, activity.prefs);
          activity.updateTimeLabels();
          AppUtils.initWorkHours(activity);
        }

        return;
      }
    }
  }

  @Override
  public Object apply(Object arg) {
    SQLiteDatabase db = (SQLiteDatabase) arg;
    TransportContext transportContext = (TransportContext) payload;
    ContentValues cv = new ContentValues();
    cv.put("next_request_ms", Long.valueOf(timestamp));
    String backendName = transportContext.backendName;
    TransportPriority transportPriority = transportContext.priority;
    // Priority is keyed by its PriorityMapper integer, and the same conversion is used for both
    // the where clause and the insert.
    String[] selectionArgs = new String[] {backendName, String.valueOf(PriorityMapper.toInt(transportPriority))};
    int rowsUpdated = db.update("transport_contexts", cv, "backend_name = ? and priority = ?", selectionArgs);
    // The update runs first; when no row matches the backend name and priority pair, the next
    // request time plus both key columns are inserted, so a missing pair gets a row created.
    if (rowsUpdated < 1) {
      cv.put("backend_name", transportContext.backendName);
      cv.put("priority", Integer.valueOf(PriorityMapper.toInt(transportPriority)));
      db.insert("transport_contexts", null, cv);
    }
    return null;
  }
}
