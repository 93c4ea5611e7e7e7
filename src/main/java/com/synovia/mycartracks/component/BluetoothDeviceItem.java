package com.synovia.mycartracks.component;

/**
 * Class to store required Bluetooth device information.
 */
public final class BluetoothDeviceItem {
    /**
     * name of the device.
     */
    public String name;
    /**
     * address of the device.
     */
    public String address;

    /**
     * Implementation of toString() method.
     * @return string of bluetooth device
     */
    @Override
    public final String toString() {
        // Null fields print as the text null, for example "BluetoothDeviceItem [name=null,
        // address=null]".
        final StringBuilder builder = new StringBuilder();
        builder.append("BluetoothDeviceItem [name=").append(this.name);
        builder.append(", address=").append(this.address).append("]");
        return builder.toString();
    }


}
