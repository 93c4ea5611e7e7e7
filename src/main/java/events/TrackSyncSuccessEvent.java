package events;

/**
 * Posted when a track was sent to the server.
 */
public class TrackSyncSuccessEvent {
}
