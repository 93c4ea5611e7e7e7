/*
 * Looks up a street address for a coordinate on a background thread and stores it in the
 * JobMapFragment. On the main thread it then sets the fragment's latLng and requests the map from
 * its map view, with the fragment as the callback.
 */
package app.callbacks;

import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.synovia.mycartracks.fragment.JobMapFragment;
import com.synovia.mycartracks.support.AppUtils;

public final class GeocodeTask extends AsyncTask {
    public final JobMapFragment fragment;
    public final double latitude;
    public final double longitude;

    public GeocodeTask(JobMapFragment fragment, double latitude, double longitude) {
        this.fragment = fragment;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final Object doInBackground(Object[] voidArr) {
        // The Location only carries the coordinate to getAddress; the empty provider string is not
        // read here.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        String str = AppUtils.getAddress(fragment.getActivity(), location);
        // An empty or null result is stored as "-", so the fragment always gets a non-empty
        // address.
        if (!TextUtils.isEmpty(str)) {
            fragment.address = str;
        } else {
            fragment.address = "-";
        }
        return new LatLng(latitude, longitude);
    }

    @Override
    public final void onPostExecute(Object latLng) {
        // latLng is set before getMapAsync so the fragment's map callback can read the position.
        fragment.latLng = (LatLng) latLng;
        fragment.mapView.getMapAsync(fragment);
    }
}
