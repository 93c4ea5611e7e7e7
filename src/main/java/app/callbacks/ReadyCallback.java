package app.callbacks;

import com.google.android.gms.maps.GoogleMap;

public final class ReadyCallback implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraMoveStartedListener {

    public final StatsRecordingFragment owner;

    public ReadyCallback(final StatsRecordingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapLoaded() {
        owner.mapLoaded = true;
        owner.updateBounds();
    }

    /**
     * The recording map registers this also for the start of each camera move, where it does the
     * same as when the map has loaded.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        onMapLoaded();
    }
}
