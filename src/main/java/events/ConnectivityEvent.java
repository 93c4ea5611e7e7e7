package events;

/**
 * Posted when the network connectivity changed.
 */
public class ConnectivityEvent {
}
