/*
 * Watches accelerometer events and, when the summed axis readings change fast enough, asks the
 * parent tracking service to start location listening. It does so only if the service is not
 * already listening and is not recording a track. Samples are throttled to at most one per 100 ms.
 * The previous sample's time and axes stay in fields between calls, so each accepted event is
 * compared with the last accepted one.
 */
package app.tracking2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.synovia.mycartracks.service.AutoTrackingService;

public final class AccelerationListener implements SensorEventListener {
    public final AutoTrackingService service;
    public boolean hasLastSample;
    public long lastSampleTime;
    public float lastX, lastY, lastZ;
    public SensorManager sensorManager;

    public AccelerationListener(AutoTrackingService parent, Context context) {
        this.service = parent;
        hasLastSample = false;
        lastSampleTime = -1;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            final long curTime = System.currentTimeMillis();
            final long diffTime = (curTime - lastSampleTime);
            // Events less than 100 ms after the last accepted sample are dropped. The first event
            // always passes because lastSampleTime starts at -1, but its huge diffTime makes the
            // computed speed tiny, so it only seeds the stored axes.
            if (diffTime > 100) {
                lastSampleTime = curTime;
                float curX = values[0], curY = values[1], curZ = values[2];
                // Rate of change of the summed axes per second. For example, a sum that rises by
                // 0.5 over 200 ms gives 0.5 / 200 * 1000 = 2.5, which reaches the 2.0 threshold.
                float speed = Math.abs(curX + curY + curZ - lastX - lastY - lastZ)
                        / diffTime * 1000;
                // a large enough change in acceleration starts location listening
                if (speed >= 2.0f) {
                    // A recordingTrackId other than -1 means a track is being recorded, so no new
                    // listener is registered.
                    if (!this.service.locationListening && this.service.recordingTrackId == -1) {
                        this.service.registerLocationListener();
                    }
                }
                // Stored even when nothing is triggered, so the next comparison is against this
                // sample.
                lastX = curX;
                lastY = curY;
                lastZ = curZ;
            }
        }
    }
}
