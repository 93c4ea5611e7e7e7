package events;

/**
 * Posted when the tracking-issues message is shown.
 */
public class TrackingChecklistShownEvent {
}
