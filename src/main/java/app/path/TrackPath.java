package app.path;

import java.util.ArrayList;

/**
 * One track read from the server's track details (TrackingAsyncTask): its name, its start time and
 * the points of its path.
 */
public final class TrackPath {
    public final String name;
    public final long startTime;
    public final ArrayList points;

    public TrackPath(String name, long startTime, ArrayList points) {
        this.name = name;
        this.startTime = startTime;
        this.points = points;
    }

    @Override
    public String toString() {
        return "TrackPath{" + name + ", " + startTime + ", " + points.size() + " points}";
    }
}
