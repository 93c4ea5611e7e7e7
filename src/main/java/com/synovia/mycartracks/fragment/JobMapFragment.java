package com.synovia.mycartracks.fragment;

import aj.f_2;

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

import app.location.a_2;

import c9.z_2;

import ca.t_2;
import ca.v_2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synovia.mycartracks.R;

import ka.h;

import app.libraries.SwitchableDelegate;

import p9.b_2;
import p9.d_2;

import x6.l0_2;

/**
 * Shows one job location on a map. latLng and address must be set before the map becomes ready,
 * because onMapReady reads them only once.
 */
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
        // MapView needs its lifecycle calls passed on by the fragment. onCreate, with the saved
        // state, has to run before getMapAsync.
        this.mapView.onCreate(savedInstanceState);
        this.mapView.onResume();

        this.addressView = view.findViewById(R.id.f_job_map_address);
        this.latLonLayout = view.findViewById(R.id.f_job_map_lat_lon_location);
        // Only the address row is shown; the latitude/longitude row stays hidden.
        this.latLonLayout.setVisibility(View.GONE);
        this.latitudeView = view.findViewById(R.id.f_job_map_latitude);
        this.longitudeView = view.findViewById(R.id.f_job_map_longitude);

        ja.d_2.t(getActivity());
        this.mapView.getMapAsync(this);

        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @Override
    public final void onMapReady(final GoogleMap mapController) {
        mapController.t().M();
        mapController.t().N();
        mapController.t().K();

        // Without latLng there is no marker, no camera move and no refreshTask hookup, but the
        // address is still set.
        if (latLng != null) {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.s = latLng;

            // Marker icon built from the geofence drawable through the bitmap descriptor factory.
            fe.e_2 icon;
            try {
                v_2 factory = l0_2.a_3;
                z_2.k(factory, "IBitmapDescriptorFactory is not initialized");
                a_2 proxy = (t_2) factory;
                Parcel data = proxy.H();
                data.writeInt(R.drawable.ic_geofence);
                // The reply parcel is read before recycle(); reading it after being recycled is
                // not allowed.
                Parcel reply = proxy.G(data, 1);
                b_2 wrapper = d_2.J(reply.readStrongBinder());
                reply.recycle();
                icon = new fe.e_2(wrapper);
            } catch (RemoteException e) {
                // The exception is rethrown wrapped, so no marker is added without its icon.
                throw new f_2(e, 9);
            }
            markerOptions.v = icon;
            mapController.addMarker(markerOptions);

            mapController.u(h.K(latLng, 15.0F));

            mapController.D(refreshTask);
        }

        // A null address leaves the view with empty text.
        addressView.setText(address);
    }
}
