package beacon;

/**
 * One advertising data structure of a BLE scan record that FrameParser understands.
 */
public abstract class Frame {
    /** the AD type of the structure (0x16 service data, 0xFF manufacturer data) */
    public final int adType;

    public Frame(int adType) {
        this.adType = adType;
    }
}
