package app.callbacks;

public final class ReadyCallback implements ja.b_2 {

    public final StatsRecordingFragment owner;

    public ReadyCallback(final StatsRecordingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        owner.mapLoaded = true;
        owner.updateBounds();
    }
}
