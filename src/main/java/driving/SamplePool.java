package driving;

/**
 * Free list of TimedSample nodes (linked through next, starting at top), so the sensor listener
 * does not allocate a node per event.
 */
public final class SamplePool {
    public Object top;
}
