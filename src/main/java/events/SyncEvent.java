package events;

/**
 * Posted when the jobs were fetched from the server, so that open job screens refresh.
 */
public class SyncEvent {
}
