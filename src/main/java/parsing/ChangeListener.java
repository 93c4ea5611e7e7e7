package parsing;

import sensor.SensorReading;

/** A parser of one Ruuvi data format: the reading in a frame, or null when the frame does not hold one. */
public interface ChangeListener {
    SensorReading parseFrame(byte[] data);
}
