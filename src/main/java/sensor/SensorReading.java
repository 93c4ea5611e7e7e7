package sensor;

/**
 * One decoded advertisement of a Ruuvi sensor tag, as the frame parsers fill it: the data format,
 * the measurements (temperature in °C, humidity in %, pressure in hPa, acceleration in g, battery
 * voltage in V, transmit power in dBm, movement counter, sequence number) and the sender (address,
 * Eddystone URL, signal strength and the raw bytes).
 */
public final class SensorReading {
    public int dataFormat;
    public double temperature;
    public double humidity;
    public double pressure;
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    public double voltage;
    public int txPower;
    public int movementCounter;
    public int sequenceNumber;

    public String address;
    public String url;
    public int rssi;
    public byte[] rawData;
}
