package decoders;

import parsing.ChangeListener;
import sensor.SensorReading;

/**
 * Parser of the data that a Ruuvi tag puts in its Eddystone URL (https://ruu.vi/#…), data formats
 * 2 and 4: format byte, humidity in half percent, temperature as whole degrees with the sign in
 * the top bit and hundredths, pressure in Pa less 50000. kind is the parser's number (6).
 */
public final class UrlFrameDecoder implements ChangeListener {

    public final int kind;

    public UrlFrameDecoder(int kind) {
        this.kind = kind;
    }

    @Override
    public SensorReading parseFrame(byte[] data) {
        if (data == null || data.length < 6) {
            return null;
        }
        int format = data[0] & 255;
        if (format != 2 && format != 4) {
            return null;
        }
        SensorReading reading = new SensorReading();
        reading.dataFormat = format;
        reading.humidity = (data[1] & 255) / 2.0;
        double temperature = (data[2] & 127) + (data[3] & 255) / 100.0;
        reading.temperature = (data[2] & 128) != 0 ? -temperature : temperature;
        reading.pressure = (((data[4] & 255) << 8 | data[5] & 255) + 50000) / 100.0;
        return reading;
    }
}
