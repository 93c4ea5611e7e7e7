/*
 * Contract for a float animation that reports value, velocity, duration and target from elapsed
 * nanoseconds, plus a threshold.
 */
package app.multi;

public interface FloatAnimationSpec {
    float getThreshold();

    float getValueFromNanos(float value, long nanos);

    float getVelocityFromNanos(float value, float velocity, long nanos);

    long getDurationNanos(float value);

    float getTargetValue(float value, float velocity);
}
