package events;

/**
 * Posted when the Bluetooth adapter was switched on or off.
 */
public class BluetoothEvent {
}
