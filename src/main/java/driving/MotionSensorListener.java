package driving;

import app.lambdas.StringFormatter;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import logging.AppLog;

import notification.NotificationHelper;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

/**
 * Listener for accelerometer updates. Samples of the last 0.5 seconds are kept in a
 * {@link SampleWindow}; when the window spans at least 250ms and at least three quarters
 * of its samples exceed the acceleration threshold, the driving assistant sentence is spoken.
 */
public final class MotionSensorListener implements SensorEventListener {

    /**
     * Sliding window used for tracking samples.
     */
    public final SampleWindow window;

    public final MyTracksProviderUtilsImpl holder;

    /** Sensors used **/
    public SensorManager sensorManager;
    public Sensor accelerometer;

    /**
     * Nodes dropped from the window go onto the pool's free list through top and are reused, which
     * avoids an allocation per sensor event.
     */
    public MotionSensorListener(MyTracksProviderUtilsImpl holder) {
        SampleWindow sampleWindow = new SampleWindow();
        sampleWindow.pool = new SamplePool();
        this.window = sampleWindow;
        this.holder = holder;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float[] values  = event.values;

        // timestamp in nanoseconds
        long timestampNanos = event.timestamp;

        float sqr;

        // Squared magnitude of the acceleration vector
        sqr = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];

        boolean accelerating;
        // Comparing squares avoids a square root, since 13 squared is 169. Gravity alone gives
        // about 96, so a device at rest stays below.
        if (sqr > 13 * 13) { // magnitude above 13 m/s^2
            accelerating = true;
        } else {
            accelerating = false;
        }

        SampleWindow occ = window;
        SamplePool pool = (SamplePool) occ.pool;

        final long oldest = timestampNanos - 500000000L; // 0.5 seconds in nanoseconds

        // Drop samples older than the window while at least 4 samples remain; dropped nodes go back to the pool
        while (occ.count >= 4) {
            // Pruning stops once three samples remain, so a sparse stream can keep samples older
            // than half a second.
            TimedSample head = (TimedSample) occ.head;
            // The subtraction form keeps this test correct even if nanosecond timestamps wrap
            // around.
            if (head != null && oldest - head.timestamp > 0) {
                if (head.positive) {
                    occ.positiveCount--;
                }
                occ.count--;
                occ.head = head.next;
                if (occ.head == null) {
                    occ.tail = null;
                }
                head.next = (TimedSample) pool.top;
                pool.top = head;
            } else {
                break;
            }
        }

        // Reuse a pooled node if one is available
        TimedSample tail = (TimedSample) pool.top;
        if (tail == null) {
            tail = new TimedSample();
        } else {
            pool.top = tail.next;
        }

        tail.timestamp = timestampNanos;
        tail.positive = accelerating;
        tail.next = null;

        TimedSample tail0 = (TimedSample) occ.tail;
        if (tail0 != null) {
            tail0.next = tail;
        }
        occ.tail = tail;
        if (occ.head == null) occ.head = tail;

        occ.count++;
        if (accelerating) {
            occ.positiveCount++;
        }

        // Trigger when the window spans at least 250ms and three quarters of the samples are above the threshold
        if (occ.head != null && (timestampNanos - ((TimedSample) occ.head).timestamp) >= 250000000L && occ.positiveCount >= (occ.count >> 1) + (occ.count >> 2)) {
            // The whole window returns to the pool before the checks below, so a further alert
            // needs a fresh 250ms, even when the assistant is disabled.
            while (occ.head != null) {
                TimedSample now = (TimedSample) occ.head;
                occ.head = now.next;
                now.next = (TimedSample) pool.top;
                pool.top = now;
            }
            occ.tail = null; occ.count = 0; occ.positiveCount = 0;

            /* DrivingAssistant part */
            NotificationHelper geofenceHelper = (NotificationHelper) holder.contentResolver;

            if (!geofenceHelper.isDrivingAssistantEnabled2()) {
                AppLog.logger.log("Driving assistant not enabled.", new Object[0]);
                return;
            }

            SharedPreferences sharedPreferences = (SharedPreferences) geofenceHelper.handle;
            // A missing or empty sentence falls back to the fixed default text.
            String say = sharedPreferences.getString("preference_da_alert_say_sentence", null);
            AppLog.logger.log(StringFormatter.concat("say string: ", say), new Object[0]);
            if (TextUtils.isEmpty(say)) {
                NotificationHelper.speakText("Road is clear.");
                return;
            }
            NotificationHelper.speakText(say);
    }
  }

  /**
   * Ignores sensor event accuracy updates.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
