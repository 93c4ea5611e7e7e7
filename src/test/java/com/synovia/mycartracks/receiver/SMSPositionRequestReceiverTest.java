package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.WorkInfo;

import com.synovia.mycartracks.worker.SendActualPositionWorker;
import com.synovia.mycartracks.worker.TestWork;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;
import stubs.server.StandInProcess;

/**
 * A "GETPOS" text message: the device sends its current position for the selected, synced car to
 * the server, only where the user allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSPositionRequestReceiverTest {
    private StandInProcess server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server is started before anything else, so work enqueued later in the test has
        // something to reach.
        server = StandInProcess.start();
        context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        TestWork.start(context);
        prefs = TestWork.userWithSyncedCar(context);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.15);
        here.setLongitude(17.11);
        // The fix is stamped with the current time, so the stored last-known location is not dated
        // at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getposSendsThePositionWhereAllowed() throws Exception {
        receiveSms("getpos");
        // Asks TestWork for zero runs of the position worker and expects an empty list, because
        // the allow preference is not set yet.
        assertTrue(TestWork.awaitRuns(context, SendActualPositionWorker.class, 0).isEmpty());

        // commit() writes synchronously, so the receiver sees the flag on the very next broadcast.
        prefs.edit().putBoolean("preference_allow_sms_position_request", true).commit();
        receiveSms("getpos");
        // The one run in the list must have finished as SUCCEEDED, which needs the server started
        // in setUp.
        assertEquals(WorkInfo.State.SUCCEEDED,
                TestWork.awaitRuns(context, SendActualPositionWorker.class, 1).get(0).getState());
    }

    private void receiveSms(String text) {
        // setClass makes the intent explicit, so only this receiver gets it and no manifest filter
        // has to match.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").setClass(context, SMSPositionRequestReceiver.class);
        // These are the "pdus" and "format" extras the platform puts on an SMS_RECEIVED intent: an
        // array of raw PDUs and their encoding family.
        sms.putExtra("pdus", new Object[] {deliverPdu(text)});
        sms.putExtra("format", "3gpp");
        context.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS-DELIVER PDU (GSM 7-bit) from +421900000000 with the given ASCII text. */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header bytes are fixed. Its last entry is the text length in characters, which for
        // 7-bit text counts septets rather than the bytes written below.
        int[] head = {0x00, 0x04, 0x0C, 0x91, 0x24, 0x91, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x62, 0x01, 0x01, 0x21, 0x43, 0x65, 0x00, text.length()};
        for (int b : head) {
            pdu.write(b);
        }
        // bits is the number of pending, not yet written bits held in the low end of carry.
        int bits = 0;
        int carry = 0;
        for (char c : text.toCharArray()) {
            // Each character's low 7 bits go above the pending bits, so the text is packed least
            // significant bit first.
            carry |= (c & 0x7f) << bits;
            bits += 7;
            // Writes every complete byte. For "getpos" this gives 6 × 7 = 42 bits: five bytes are
            // written inside the loop and 2 bits remain.
            while (bits >= 8) {
                pdu.write(carry & 0xff);
                carry >>>= 8;
                bits -= 8;
            }
        }
        // Flushes the leftover bits as a final partly filled byte. "getpos" therefore becomes 6
        // packed bytes.
        if (bits > 0) {
            pdu.write(carry & 0xff);
        }
        return pdu.toByteArray();
    }
}
