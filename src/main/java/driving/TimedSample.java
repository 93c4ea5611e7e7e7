package driving;

/**
* Node for use in the sliding window of samples used in the detector.
*/
public final class TimedSample {
	/**
	 * Sensor event time in nanoseconds; next links nodes in the window or in the pool.
	 */
	public long timestamp;
	public boolean positive;
	public TimedSample next;
}
