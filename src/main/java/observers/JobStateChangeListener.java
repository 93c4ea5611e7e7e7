package observers;

/**
 * A screen that the job state picker (JobStateView) reports to; JobDetailActivity is one.
 */
public interface JobStateChangeListener {
}
