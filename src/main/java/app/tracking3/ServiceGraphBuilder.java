/*
 * Builds a default name for a new track from app preferences: a minute-precision timestamp, or a
 * resource format string filled with the track id.
 */
package app.tracking3;


import android.content.Context;
import android.content.SharedPreferences;


import com.synovia.mycartracks.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ServiceGraphBuilder {

  public Context context;

  /** Creates the track name from timestamp or resource. */
  public String trackName(long trackId, long now) {
    // context must be assigned before this call; the preferences file is read again on each call.
    SharedPreferences sharedPreferences = this.context.getSharedPreferences(
            "com.synovia.mycartracks",
            Context.MODE_PRIVATE);
    // A missing preference counts as true, so the timestamp name is the default.
    boolean useTimestamp = sharedPreferences.getBoolean(context.getString(
            R.string.timestamp_track_name_key), true);

    String name;
    if (useTimestamp) {
      // now is in epoch milliseconds; it is formatted in the default locale and time zone.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      String timestamp = dateFormat.format(new Date(now));
      name = timestamp;
    } else {
      name = String.format(context.getString(R.string.new_track), trackId);
    }
    return name;
  }
}
