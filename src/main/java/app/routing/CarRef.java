package app.routing;

/**
 * The car a track is kept for (add-track screen, track detail): the car's row id.
 */
public final class CarRef {
    public final long id;

    public CarRef(long id) {
        this.id = id;
    }

    public long getCarId() {
        return this.id;
    }
}
