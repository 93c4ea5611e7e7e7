package app.callbacks;

import com.google.android.gms.maps.GoogleMap;

public final class ReadyCallback implements GoogleMap.OnMapLoadedCallback {

    public final StatsRecordingFragment owner;

    public ReadyCallback(final StatsRecordingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapLoaded() {
        owner.mapLoaded = true;
        owner.updateBounds();
    }
}
