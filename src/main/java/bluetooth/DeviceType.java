/*
 * Lists the supported tag kinds; RUUVI_TAG is the only one.
 */
package bluetooth;

public enum DeviceType {
    RUUVI_TAG
}
