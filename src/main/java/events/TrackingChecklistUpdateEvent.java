package events;

/**
 * Posted when something the tracking checklist shows may have changed.
 */
public class TrackingChecklistUpdateEvent {
}
