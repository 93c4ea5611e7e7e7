/*
 * Mutable holder for one timestamped three-axis acceleration reading; toString prints the
 * timestamp and the x, y and z values.
 */
package app.tracking2;

public final class AccelerationSample {

    public long timeStamp;
    public double accelX;
    public double accelY;
    public double accelZ;

    public AccelerationSample() {
    }

    public final String toString() {
        return (new StringBuilder("AcceVals [timeStamp=")).append(timeStamp).append(", x=").append(accelX).append(", y=").append(accelY).append(", z=").append(accelZ).append("]").toString();
    }

}
