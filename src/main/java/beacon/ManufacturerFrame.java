package beacon;

import java.util.Arrays;

/**
 * Manufacturer specific data (AD type 0xFF): the company id (little endian in the record) and the
 * bytes after it.
 */
public final class ManufacturerFrame extends Frame {
    public final int manufacturerId;
    public final byte[] data;

    public ManufacturerFrame(int manufacturerId, byte[] data) {
        super(0xFF);
        this.manufacturerId = manufacturerId;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ManufacturerFrame{manufacturerId=" + manufacturerId + ", data=" + Arrays.toString(data) + '}';
    }
}
