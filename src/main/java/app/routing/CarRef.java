package app.routing;

/**
 * The car a track is kept for (add-track screen, track detail): the car's row id, and where it was
 * read from the database its name and colour (the track detail's car button shows them).
 */
public final class CarRef {
    public final long id;
    public final String name;
    public final int color;

    public CarRef(long id) {
        this(id, null, 0);
    }

    public CarRef(long id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public long getCarId() {
        return this.id;
    }
}
