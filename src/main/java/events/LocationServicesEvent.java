package events;

/**
 * Posted when the location providers were switched on or off.
 */
public class LocationServicesEvent {
}
