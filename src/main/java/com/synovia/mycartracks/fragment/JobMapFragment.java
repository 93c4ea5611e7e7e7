/*
 * Shows one location on an embedded map. onCreateView inflates the layout, starts the MapView and
 * requests the map asynchronously, and onMapReady later places a geofence marker and fills in the
 * address text. The lifecycle overrides pass resume, pause and destroy on to the MapView, which
 * needs its host to forward these calls. The address and latLng fields are read only when the map
 * becomes ready, so they must be set before that callback to appear.
 */
package com.synovia.mycartracks.fragment;


import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synovia.mycartracks.R;

import app.libraries.SwitchableDelegate;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class JobMapFragment extends Fragment implements OnMapReadyCallback {

    public MapView mapView;
    public View containerView;
    public TextView addressView;
    public View latLonLayout;
    public TextView latitudeView;
    public TextView longitudeView;
    public String address;
    public double latitude;
    public double longitude;
    public ConnectivityManager connectivityManager;
    /**
     * Built with this fragment and 15, and installed as the map click listener only when a
     * location exists.
     */
    public final SwitchableDelegate refreshTask = new SwitchableDelegate(this, 15);

    public LatLng latLng;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final View view = inflater.inflate(R.layout.f_job_map, container, false);

        this.containerView = view.findViewById(R.id.f_job_map_container);
        this.containerView.setVisibility(View.VISIBLE);

        this.mapView = view.findViewById(R.id.f_job_map_view);
        // The MapView must receive onCreate before getMapAsync; the saved state lets it restore
        // its own state.
        this.mapView.onCreate(savedInstanceState);

        this.addressView = view.findViewById(R.id.f_job_map_address);
        this.latLonLayout = view.findViewById(R.id.f_job_map_lat_lon_location);
        // The latitude and longitude block starts hidden; only the address text is filled by this
        // class.
        this.latLonLayout.setVisibility(View.GONE);
        this.latitudeView = view.findViewById(R.id.f_job_map_latitude);
        this.longitudeView = view.findViewById(R.id.f_job_map_longitude);

        // Initializing Maps first makes factories such as BitmapDescriptorFactory and
        // CameraUpdateFactory usable; getMapAsync then calls onMapReady on this fragment once the
        // map has loaded.
        MapsInitializer.initialize(getActivity());
        this.mapView.getMapAsync(this);

        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.mapView.onResume();

        getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause, the reverse of onResume.
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed in onDestroyView, matching onCreate in onCreateView, since the MapView belongs
        // to the view being torn down.
        this.mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public final void onMapReady(final GoogleMap mapController) {
        // Zoom buttons and pinch zoom are turned off and scrolling is blocked during rotate or
        // zoom; plain scrolling stays enabled.
        mapController.getUiSettings().setZoomControlsEnabled(false);
        mapController.getUiSettings().setZoomGesturesEnabled(false);
        mapController.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);

        if (latLng != null) {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);

            // Marker icon built from the geofence drawable through the bitmap descriptor factory.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_geofence);
            markerOptions.icon(icon);
            mapController.addMarker(markerOptions);

            // Centres the camera on the marker at zoom level 15 without animation.
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0F));

            mapController.setOnMapClickListener(refreshTask);
        }

        // Runs whether or not latLng is set, so the address shows even without a marker; a null
        // address leaves the text empty.
        addressView.setText(address);
    }
}
