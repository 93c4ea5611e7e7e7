/*
 * Maps each job state to a lowercase label string and back.
 */
package provider;

public enum JobState {
    OPEN("open"),
    IN_PROGRESS("in_progress"),
    NOT_ACCEPTED("not_accepted"),
    DONE("done"),
    RESOLVED("resolved");

    public final String label;

    JobState(String label) {
        this.label = label;
    }

    /**
     * Scans all five values in order, and returns null for an unknown or null label, since equals
     * never matches null.
     */
    public static JobState fromLabel(String label) {
        for (JobState value : JobState.values()) {
            if (value.label.equals(label)) {
                return value;
            }
        }
        return null;
    }
}
