package events;

/**
 * Posted when the tracking-issues message is dismissed.
 */
public class TrackingChecklistDismissEvent {
}
