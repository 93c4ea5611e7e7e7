/*
 * Drives the recording service's Bluetooth scan callback with hand-built advertisement records and
 * checks what reaches the service. The first test starts a recording, feeds one manufacturer-data
 * reading and a simulated GPS fix, then polls the database until the first trackpoint has three
 * sensor rows. The second test creates the service without starting it and checks which readings
 * land in sensorDataQueue: only those from the configured address with the expected maker data or
 * URL host. The helpers build raw records of a flags structure followed by one data structure,
 * which ScanRecord parses.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.database.DatabaseProvider;

import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.model.TrackpointSensor;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import provider.MyTracksProvider;

/**
 * With the Bluetooth module on, the recording service scans for the picked Ruuvi tag: its readings
 * are decoded into temperature, humidity and pressure and stored with the recording's trackpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanCallbackTest {

    /**
     * The address stored in preferences as the picked tag. The second test's other device differs
     * from it only in the last byte.
     */
    private static final String TAG = "C8:25:2D:8E:9B:11";
    /** Manufacturer data of format 5 (Ruuvi's id 0x0499): 24.3 °C, 53.49 %, 1000.44 hPa. */
    private static final byte[] FORMAT_5 = {(byte) 0x99, 0x04, 0x05, 0x12, (byte) 0xFC, 0x53, (byte) 0x94, (byte) 0xC3,
            0x7C, 0x00, 0x04, (byte) 0xFF, (byte) 0xFC, 0x04, 0x0C, (byte) 0xAC, 0x36, 0x42, 0x00, (byte) 0xCD,
            (byte) 0xCB, (byte) 0xB8, 0x33, 0x4C, (byte) 0x88, 0x4F};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by each test. stopPeriodicTask reads it after every test.
     */
    private TrackRecording2Service service;

    /** The service's periodic task (every minute, from onCreate) would go on in later tests. */
    @After
    public void stopPeriodicTask() {
        service.scheduler.shutdownNow();
    }

    @Before
    public void moduleOnWithThePickedTag() {
        // Registers the app's content provider, so the service's trackpoint writes and the test's
        // reads go through it.
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        // Grants the scan, connect, advertise and fine-location permissions up front, before any
        // service is built.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Turns the shadow default adapter on before the service is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Writes the module switch and the tag address into the app's preferences file. commit
        // writes synchronously, so the service created next reads both values.
        app.getSharedPreferences("com.synovia.mycartracks", 0).edit()
                .putBoolean("preference_bt_module_enabled", true)
                .putString("preference_bt_module_device_address", TAG).commit();
    }

    @Test
    public void theTagsReadingIsStoredWithTheRecordingsTrackpoint() throws Exception {
        // createStartIntent(app, false) followed by onStartCommand with start id 1 begins a
        // recording. The second test only calls create.
        ServiceController<TrackRecording2Service> controller = Robolectric.buildService(TrackRecording2Service.class,
                TrackRecording2Service.createStartIntent(app, false)).create().startCommand(0, 1);
        // Runs whatever starting the service posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        service = controller.get();
        // Calls the callback directly rather than through a real scan. The record is a flags
        // structure plus manufacturer data (type 0xFF) carrying FORMAT_5.
        service.bluetoothScanner.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                result(TAG, structure(0xFF, FORMAT_5)));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(17.1);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow location manager's listeners, which is what lets a
        // trackpoint be written.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        List<TrackpointSensor> rows = new ArrayList<>();
        // Polls up to 100 rounds, 50 ms apart (about 5 s), draining the main looper each round.
        // The loop stops early once three sensor rows exist.
        for (int wait = 0; wait < 100 && rows.size() < 3; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            List<Trackpoint> points = DatabaseProvider.getProviderUtils(app).getTrackpoints(service.recordingTrackId);
            if (!points.isEmpty()) {
                // Only the first trackpoint is examined; its sensor rows are fetched by that
                // trackpoint's id.
                rows = DatabaseProvider.getProviderUtils(app).getTrackpointSensorsByIds(List.of(points.get(0).id));
            }
        }

        // The asserts rely on the rows coming back in temperature, humidity, pressure order.
        assertEquals(3, rows.size());
        assertEquals("TEMPERATURE", rows.get(0).key);
        assertEquals(24.3, rows.get(0).valueDouble, 1e-9);
        assertEquals("HUMIDITY", rows.get(1).key);
        assertEquals(53.49, rows.get(1).valueDouble, 1e-9);
        assertEquals("PRESSURE", rows.get(2).key);
        assertEquals(1000.44, rows.get(2).valueDouble, 1e-9);
    }

    /**
     * The tag's Eddystone URL (format 4, sign bit set: below zero) is read as well as its
     * manufacturer data; another URL, another maker's data and another device's reading are not.
     */
    @Test
    public void onlyThePickedTagsRuuviDataIsRead() throws Exception {
        // Created but never started, so no recording exists. Readings are checked in
        // sensorDataQueue, not in the database.
        service = Robolectric.buildService(TrackRecording2Service.class).create().get();
        BleScanCallback scan = service.bluetoothScanner.scanCallback;

        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(TAG, eddystoneUrl("ruu.vi/#BEibMsR8A")));
        // The newest queue entry is cast to a TagValue array; the three values decoded from the
        // URL frame are checked by index.
        TagValue[] reading = (TagValue[]) service.sensorDataQueue.getLast();
        assertEquals(-27.5, reading[0].value, 1e-9);
        assertEquals(36.0, reading[1].value, 1e-9);
        assertEquals(1003.0, reading[2].value, 1e-9);

        // The three results that follow must all be ignored: a URL with another host, the same
        // payload under another maker id, and the right payload from another address.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(TAG, eddystoneUrl("example.org/#BEibMsR8A")));
        // The clone leaves FORMAT_5 itself unchanged for the other-address result below.
        byte[] otherMaker = FORMAT_5.clone();
        otherMaker[0] = 0x4C;
        otherMaker[1] = 0x00;
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(TAG, structure(0xFF, otherMaker)));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result("C8:25:2D:8E:9B:22", structure(0xFF, FORMAT_5)));
        // assertSame shows the last entry is still the array read above, and a size of 1 shows
        // none of the three results added anything.
        assertSame(reading, service.sensorDataQueue.getLast());
        assertEquals(1, service.sensorDataQueue.size());
        // foundDevices holds at least one entry after these results, whichever of them added it.
        assertFalse(service.bluetoothScanner.foundDevices.isEmpty());
    }

    /** An Eddystone-URL frame (https://) with the given rest of the URL. */
    private static byte[] eddystoneUrl(String rest) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(new byte[] {(byte) 0xAA, (byte) 0xFE, 0x10, (byte) 0xF0, 0x03});
        // US-ASCII writes one byte per character of the rest of the URL.
        data.writeBytes(rest.getBytes(StandardCharsets.US_ASCII));
        // 0x16 is the AD type for service data with a 16-bit UUID.
        return structure(0x16, data.toByteArray());
    }

    private static byte[] structure(int type, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each structure is length, type, data, where the length counts the type byte. This first
        // one is the flags structure: length 2, type 0x01, value 0x06.
        out.writeBytes(new byte[] {2, 0x01, 0x06});
        // The +1 covers the type byte. write(int) keeps only the low 8 bits, so the data must stay
        // within 254 bytes.
        out.write(data.length + 1);
        out.write(type);
        out.writeBytes(data);
        return out.toByteArray();
    }

    private static ScanResult result(String address, byte[] record) throws Exception {
        // parseFromBytes is not public API, so it is looked up and invoked by reflection with a
        // null receiver, as a static method. The Object cast passes the array as a single argument
        // rather than as the varargs array.
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) record);
        // RSSI -60 and timestamp 0 are fixed values handed to the callback.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), scanRecord, -60, 0L);
    }
}
