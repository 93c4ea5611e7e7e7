/*
 * Configures the track stats map once Google Maps reports it ready. It turns off the compass, map
 * toolbar, indoor level picker and my-location button, then applies the map type or style saved in
 * preferences. It also installs click, marker and load listeners, which receive this callback or
 * the map.
 */
package app.ui.listeners;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import app.support2.MultiTaskHolder;
import app.adapter.TaggedAdapter;
import app.expand.DefaultExpandListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Sets up the track stats map once it is ready.
 */
public final class TrackStatsMapCallback implements OnMapReadyCallback {
    public final TrackStatsActivity activity;

    public TrackStatsMapCallback(TrackStatsActivity trackStatsActivity) {
        activity = trackStatsActivity;
    }

    @Override
    public final void onMapReady(GoogleMap mapController) {
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.getUiSettings().setMapToolbarEnabled(false);
        mapController.getUiSettings().setIndoorLevelPickerEnabled(false);
        mapController.getUiSettings().setMyLocationButtonEnabled(false);
        // Map clicks go to a DefaultExpandListener built with 26. It receives neither this
        // callback nor the activity.
        mapController.setOnMapClickListener(new DefaultExpandListener(26));
        // The saved value picks the look. Values 1, 2 and 3 clear any custom style and set that
        // map type. Value 4 applies the dark style without changing the type. Any other value,
        // including the default 5 when nothing is saved, applies the silver style.
        switch (activity.preferences.getInt(activity.getString(R.string.map_type_key), 5)) {
            case 1:
                mapController.setMapStyle(null);
                mapController.setMapType(1);
                break;
            case 2:
                mapController.setMapStyle(null);
                mapController.setMapType(2);
                break;
            case 3:
                mapController.setMapStyle(null);
                mapController.setMapType(3);
                break;
            case 4:
                // The raw style resources are loaded through the application context rather than
                // the activity.
                mapController.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity.getApplicationContext(), R.raw.dark_style));
                break;
            default:
                mapController.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity.getApplicationContext(), R.raw.silver_style));
                break;
        }
        mapController.setOnMarkerClickListener(new TaggedAdapter(this, 22));
        // The load callback receives both this object and the map, so it can keep working with the
        // map after loading finishes.
        mapController.setOnMapLoadedCallback(new MultiTaskHolder(this, mapController));
    }
}
