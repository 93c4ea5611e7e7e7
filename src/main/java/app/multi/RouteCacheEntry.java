/*
 * Contract for an animation driven by play time in nanoseconds; isFinishedAt treats any play time
 * at or past the duration as finished.
 */
package app.multi;

public interface RouteCacheEntry {
    AndroidViewHost getVelocityVectorFromNanos(long playTimeNanos);

    Object getTargetValue();

    long getDurationNanos();

    boolean isInfinite();

    Object getValueFromNanos(long playTimeNanos);

    TypeConverter getTypeConverter();

    default boolean isFinishedAt(long playTime) {
        return playTime >= getDurationNanos();
    }
}
