package expand;

import parsing.ChangeListener;
import sensor.SensorReading;

/**
 * Parser of Ruuvi data format 3 in the raw advertisement (format byte at index 7, as
 * CompositeCallbacks reads format 5): humidity in half percent, temperature as whole degrees with
 * the sign in the top bit and hundredths, pressure in Pa less 50000, acceleration in mg on three
 * axes and battery voltage in mV. kind is the parser's number (7).
 */
public final class DefaultExpandListener implements ChangeListener {

    public final int kind;

    public DefaultExpandListener(int kind) {
        this.kind = kind;
    }

    @Override
    public SensorReading parseFrame(byte[] data) {
        if (data == null || data.length < 21) {
            return null;
        }
        SensorReading reading = new SensorReading();
        reading.dataFormat = 3;
        reading.humidity = (data[8] & 255) / 2.0;
        double temperature = (data[9] & 127) + (data[10] & 255) / 100.0;
        reading.temperature = (data[9] & 128) != 0 ? -temperature : temperature;
        reading.pressure = (((data[11] & 255) << 8 | data[12] & 255) + 50000) / 100.0;
        reading.accelerationX = ((double) (data[13] << 8 | data[14] & 255)) / 1000;
        reading.accelerationY = ((double) (data[15] << 8 | data[16] & 255)) / 1000;
        reading.accelerationZ = ((double) (data[17] << 8 | data[18] & 255)) / 1000;
        reading.voltage = ((data[19] & 255) << 8 | data[20] & 255) / 1000.0;
        return reading;
    }
}
