package events;

/**
 * Posted (sticky) when the cars were fetched from the server.
 */
public class CarsSyncSuccessEvent {
}
