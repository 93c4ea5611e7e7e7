package sensor;

import android.util.Base64;

/**
 * One reading of a Ruuvi sensor tag: temperature (°C), humidity (%) and pressure (hPa), with the
 * signal strength and address of the tag. decode reads the tag's advertisement, either the data of
 * its Eddystone-URL (https://ruu.vi/#… , data formats 2 and 4) or its manufacturer data (id 1177,
 * data formats 3 and 5).
 */
public final class TagReading {
    public static final int MANUFACTURER_ID = 1177;

    public final int rssi;
    public final String address;
    public final int dataFormat;
    public final Double temperature;
    public final Double humidity;
    public final Double pressure;

    public TagReading(int rssi, String address, int dataFormat, Double temperature, Double humidity, Double pressure) {
        this.rssi = rssi;
        this.address = address;
        this.dataFormat = dataFormat;
        this.temperature = temperature;
        this.humidity = humidity;
        this.pressure = pressure;
    }

    /**
     * The reading in the URL (when url is given) or in the raw scan record (when record is given);
     * null when neither holds a known data format.
     */
    public static TagReading decode(int rssi, String address, String url, byte[] record) {
        if (url != null) {
            int hash = url.indexOf('#');
            if (hash < 0 || hash == url.length() - 1) {
                return null;
            }
            String encoded = url.substring(hash + 1);
            // Format 4 adds one character of tag id after the 8 characters of data.
            if (encoded.length() > 8) {
                encoded = encoded.substring(0, 8);
            }
            byte[] data;
            try {
                data = Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                return null;
            }
            return decodeData(rssi, address, data, 0);
        }
        if (record != null) {
            int offset = findManufacturerData(record);
            if (offset < 0) {
                return null;
            }
            return decodeData(rssi, address, record, offset);
        }
        return null;
    }

    /**
     * The index of the first byte after the company id of the Ruuvi manufacturer data, or -1.
     */
    private static int findManufacturerData(byte[] record) {
        int index = 0;
        while (index < record.length) {
            int length = record[index] & 0xFF;
            if (length == 0 || index + 1 + length > record.length) {
                return -1;
            }
            int type = record[index + 1] & 0xFF;
            if (type == 0xFF && length >= 4) {
                int id = (record[index + 2] & 0xFF) | ((record[index + 3] & 0xFF) << 8);
                if (id == MANUFACTURER_ID) {
                    return index + 4;
                }
            }
            index += 1 + length;
        }
        return -1;
    }

    private static int u8(byte[] data, int index) {
        return data[index] & 0xFF;
    }

    private static int u16(byte[] data, int index) {
        return ((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF);
    }

    /**
     * Temperature in the formats 2, 3 and 4: whole degrees with the sign in the top bit, then
     * hundredths.
     */
    private static double signedMagnitudeTemperature(int whole, int hundredths) {
        double value = (whole & 0x7F) + hundredths / 100.0;
        return (whole & 0x80) != 0 ? -value : value;
    }

    private static TagReading decodeData(int rssi, String address, byte[] data, int offset) {
        if (data.length - offset < 1) {
            return null;
        }
        int format = u8(data, offset);
        switch (format) {
            case 2:
            case 3:
            case 4: {
                if (data.length - offset < 6) {
                    return null;
                }
                double humidity = u8(data, offset + 1) / 2.0;
                double temperature = signedMagnitudeTemperature(u8(data, offset + 2), u8(data, offset + 3));
                double pressure = (u16(data, offset + 4) + 50000) / 100.0;
                return new TagReading(rssi, address, format, temperature, humidity, pressure);
            }
            case 5: {
                if (data.length - offset < 7) {
                    return null;
                }
                int rawTemperature = (short) u16(data, offset + 1);
                int rawHumidity = u16(data, offset + 3);
                int rawPressure = u16(data, offset + 5);
                // The all-ones (and, for temperature, 0x8000) values mark a missing measurement.
                Double temperature = rawTemperature == (short) 0x8000 ? null : rawTemperature * 0.005;
                Double humidity = rawHumidity == 0xFFFF ? null : rawHumidity * 0.0025;
                Double pressure = rawPressure == 0xFFFF ? null : (rawPressure + 50000) / 100.0;
                if (temperature == null || humidity == null || pressure == null) {
                    return null;
                }
                return new TagReading(rssi, address, format, temperature, humidity, pressure);
            }
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return "TagReading{address=" + address + ", rssi=" + rssi + ", format=" + dataFormat + ", temperature=" + temperature
                + ", humidity=" + humidity + ", pressure=" + pressure + '}';
    }
}
