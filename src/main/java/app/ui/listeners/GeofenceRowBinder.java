/*
 * Fills the views of one geofence list row from a cursor. It acts only when the adapter hands it
 * the id column. It then uses the target view's id to decide whether to show the coordinates, the
 * geofence type or its active state. Type and state come from looking up the alert, rewrite and
 * job tied to that geofence id in the database helper. Returning true for every column tells
 * SimpleCursorAdapter the binding is done, so views bound to other columns are left as they are.
 */
package app.ui.listeners;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.GeofencesActivity;
import com.synovia.mycartracks.model.GeofenceAlert;
import com.synovia.mycartracks.model.GeofenceRewrite;
import com.synovia.mycartracks.model.Job;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

public final class GeofenceRowBinder implements SimpleCursorAdapter.ViewBinder {

    public final GeofencesActivity activity;
    /**
     * Column indices into the cursor, supplied by the caller. The binder never resolves column
     * names itself.
     */
    public final int idColumn;
    public final int latitudeColumn;
    public final int longitudeColumn;
    public final MyTracksProviderUtilsImpl database;


    public GeofenceRowBinder(GeofencesActivity context, int id, int lat, int lng, MyTracksProviderUtilsImpl dbHandler) {
        this.activity = context;
        this.idColumn = id;
        this.latitudeColumn = lat;
        this.longitudeColumn = lng;
        this.database = dbHandler;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        if (i == this.idColumn) {
            long id = cursor.getInt(this.idColumn);
            if (view.getId() == R.id.manage_geofences_item_name) {
                // Example: a stored latitude of 48123456 is shown as 48.1234560000. String.format
                // uses the default locale, so the decimal separator may be a comma.
                double latitude = cursor.getDouble(latitudeColumn);
                double longitude = cursor.getDouble(longitudeColumn);

                String latitudeString, longitudeString;

                // Coordinates are stored scaled by 1E6; -1 marks a missing value
                latitudeString = (latitude == -1) ? "-" :
                        String.format("%.10f", latitude /1000000);

                longitudeString = (longitude == -1) ? "-" :
                        String.format("%.10f", longitude/1000000);


                ((TextView) view).setText(latitudeString + ", " + longitudeString);

            } else if (view.getId() == R.id.manage_geofences_item_type || view.getId() == R.id.manage_geofences_item_active) {
                // The type view and the state view each run these three lookups separately.
                GeofenceAlert alert = this.database.getGeofenceAlertByGeofenceId(id);
                GeofenceRewrite rewrite = this.database.queryGeofenceRewrite("geofenceid=" + id);

                Job job = this.database.getJobByGeofenceId(id);
                if (view.getId() == R.id.manage_geofences_item_type) {
                    String typeString;
                    // When several exist for the same geofence, an alert takes precedence over a
                    // rewrite, and a rewrite over a job.
                    if (alert != null) {
                        typeString = this.activity.getString(R.string.alert);
                    } else if (rewrite != null) {
                        typeString = this.activity.getString(R.string.rewrite);
                    } else {
                        typeString = job != null ? this.activity.getString(R.string.job) : this.activity.getString(R.string.unknown);
                    }
                    ((TextView) view).setText(typeString);
                } else {
                    String isActiveString = "-";
                    // With nothing linked to the geofence, the text stays "-" in the good-state
                    // colour.
                    int color = this.activity.getResources().getColor(R.color.state_excelent);
                    long currentTimeMillis = System.currentTimeMillis();
                    if (alert != null) {
                        // A validTo of -1 means no expiry. Otherwise the alert is active until the
                        // current time in milliseconds reaches validTo.
                        if (alert.validTo == -1 || alert.validTo > currentTimeMillis) {
                            isActiveString = this.activity.getString(R.string.active);
                        } else {
                            isActiveString = this.activity.getString(R.string.not_active);
                            color = this.activity.getResources().getColor(R.color.state_bad);
                        }
                    } else if (rewrite != null) {
                        // A rewrite counts as active whenever it exists.
                        isActiveString = this.activity.getString(R.string.active);
                    } else if (job != null) {
                        // The job states open, in_progress and done count as active. Any other
                        // state shows as not active in the bad-state colour.
                        if (job.state.equals("open") || job.state.equals("done") || job.state.equals("in_progress")) {
                            isActiveString = this.activity.getString(R.string.active);
                        } else {
                            isActiveString = this.activity.getString(R.string.not_active);
                            color = this.activity.getResources().getColor(R.color.state_bad);
                        }
                    }
                    TextView textView = (TextView) view;
                    textView.setText(isActiveString);
                    textView.setTextColor(color);
                }
            }
        }
        return true;
    }
}
