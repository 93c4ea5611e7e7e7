package driving;

/**
 * The sliding window of accelerometer samples of the MotionSensorListener: a linked list of
 * TimedSample from head (oldest) to tail (newest), how many samples it holds and how many of them
 * were above the threshold. Dropped nodes go to pool for reuse.
 */
public final class SampleWindow {
    public Object pool;
    public Object head;
    public Object tail;
    public int count;
    public int positiveCount;
}
