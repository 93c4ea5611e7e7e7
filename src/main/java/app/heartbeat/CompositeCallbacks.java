/*
 * Decodes sensor advertisement frames and serves several unrelated callbacks from one class. The
 * static decode picks a parser from the URL fragment or the frame bytes, runs its parseFrame, and
 * stamps the source details onto the reading. As parser type 7, this class handles format-5 frames
 * itself. Other methods log geofence task outcomes, choose between remote and local extension
 * versions, and build a collection chosen by type.
 */
package app.heartbeat;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import androidx.compose.ui.window.PopupLayout;
import androidx.core.widget.NestedScrollView;

import com.synovia.mycartracks.support.ViewStateListener;

import decoders.UrlFrameDecoder;

import expand.DefaultExpandListener;

import app.extension.ExtensionFactory;
import app.extension.ExtensionHandle;
import app.extension.VersionQuery;

import com.google.android.gms.location.LocationResult;

import logging.AppLog;

import numeric.Decimals;

import parsing.ChangeListener;

import sensor.SensorReading;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import util.EmojiCompatLoader;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One class serves many callback interfaces; type changes behaviour only in createCollection and
 * toString.
 * The app registers it as an expandable panel's view-state listener (type 10), as the Ruuvi format-5
 * parser (type 7) and as a geofence task's success and failure listener. The library interfaces of
 * the recovered class that nothing in the app registers it for (clock, scroll, popup, page
 * transformer and the other single-method callbacks) are not implemented; their methods stay.
 */
public class CompositeCallbacks implements ChangeListener, ViewStateListener, OnSuccessListener, OnFailureListener, ExtensionFactory
{

    public final int type;

  public CompositeCallbacks(int type) {
        super();
        this.type = type;
    }

    public void onReset() {
    }

    public static SensorReading decode(int rssi, String address, String url, byte[] rawData) {
        SensorReading reading = null;
        ChangeListener parser;
        if(url != null && url.contains("#")) {
            // Takes the text between the first and second '#': "a#b#c" yields "b", and "x#y"
            // yields "y".
            String encoded = url.split("#", -1)[1];
            try {
                rawData = EmojiCompatLoader.toBytes(encoded);
                int[] unsigned = new int[8];
                for(int i = 0; i < rawData.length; ++i) {
                    unsigned[i] = ((int)rawData[i]) & 255;
                }
            }
            catch(Exception e) {
                // On a decode failure rawData becomes null and is still passed to the URL parser
                // below.
                rawData = null;
            }

            parser = new UrlFrameDecoder(6);
        }
        else if(rawData != null && rawData.length > 7) {
            // byte 7 selects the frame format
            byte format = rawData[7];
            if(format == 3) {
                parser = new DefaultExpandListener(7);
            }
            else if(format == 5 && rawData.length >= 25) {
                // Format 5 needs at least 25 bytes, which matches the length parseFrame reads
                // through index 24.
                parser = new CompositeCallbacks(7);
            }
            else {
                parser = null;
            }
        }
        else {
            parser = null;
        }

        // No parser means null, and a parser that rejects the frame also yields null, so only
        // successful readings get source fields.
        if(parser != null) {
            reading = parser.parseFrame(rawData);
            if(reading == null) {
                return null;
            }
            reading.address = address;
            reading.url = url;
            reading.rssi = rssi;
            // When the URL path was taken, this is the decoded fragment bytes, not the argument.
            reading.rawData = rawData;
        }

        return reading;
    }

    /**
     * Milliseconds since boot, counting deep sleep and unaffected by wall-clock changes.
     */
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }


    public void onPopupPositionChanged(PopupLayout popupLayout, int n, int n2) {
    }

    public void onScrollChanged(NestedScrollView nestedScrollView, int n) {
    }

    @Override
    public ExtensionHandle createExtension(
            Context context,
            String name,
            VersionQuery versionQuery) {
        ExtensionHandle extensionHandle = new ExtensionHandle();
        // The remote query, with its true flag, is tried first; a nonzero version sets selection
        // to 1 and skips the local query. Otherwise a nonzero local version sets selection to -1,
        // and if both are zero selection keeps its constructed value.
        extensionHandle.remoteVersion = versionQuery.queryVersion(context, name, true);
        int n = extensionHandle.remoteVersion;
        if (n != 0) {
            extensionHandle.selection = 1;
            return extensionHandle;
        }
        extensionHandle.localVersion = versionQuery.queryVersionOnly(context, name);
        n = extensionHandle.localVersion;
        if (n != 0) {
            extensionHandle.selection = -1;
        }
        return extensionHandle;
    }

    @Override
    public SensorReading parseFrame(byte[] data) {
        double temperature;
        if(data == null || data.length < 25) {
            return null;
        }
        SensorReading reading = new SensorReading();
        int dataFormat = 5;
        reading.dataFormat = dataFormat;
        // Bytes 8-9 form a signed big-endian value because data[8] sign-extends before shifting;
        // e.g. 0x12,0x34 is 4660, and 4660/200 = 23.3.
        temperature = ((double)(data[8]<< 8|data[9]& 255)) / 200;
        reading.temperature=temperature;
        // Humidity is an unsigned big-endian value over 400. Pressure adds 50000 to its unsigned
        // value and divides by 100, so 51325 gives 1013.25.
        reading.humidity=((double)((data[10]&255)<<8|data[11]&255)) /400;
        reading.pressure=((double)((50000+((data[12]&255)<<8|data[13]&255)))) /100;
        // The accelerations reuse the signed pattern, divided by 1000.
        reading.accelerationX=((double)(data[14]<<8|data[15]&255)) /1000;
        double accelerationY=((double)( data[16]<<8|data[17]&255))/1000;
        reading.accelerationY =accelerationY;
        reading.accelerationZ = ((double)( data[18]<<8|data[19]&255))/1000;
        // upper 11 bits: voltage, lower 5 bits: transmit power
        int powerInfo=(data[20]&255)<<8|data[21]&255;
        int field=powerInfo>>>5;
        // 2047, all eleven bits set, marks a missing voltage and leaves the field unset;
        // otherwise, e.g., 1400 gives 1.4+1.6 = 3.0.
        if(field!=2047) {
            reading.voltage=(field/1000.0)+1.6;
        }

        field=powerInfo&31;
        // 31 marks a missing transmit power; otherwise, e.g., 20 gives 20*2-40 = 0.
        if(field!=31) {
            reading.txPower=field*2-40;
        }

        reading.movementCounter=(data[22]&255);
        // The sequence number is unsigned 16-bit from bytes 23-24, so it ranges from 0 to 65535.
        reading.sequenceNumber=(( data[23]&255)<<8)|(data[24]&255);
        // Rounding comes last: temperature, humidity and pressure pass 2 to Decimals.round, and
        // voltage and the accelerations pass 4.
        reading.temperature=(Decimals.round(2, temperature));
        reading.humidity=(Decimals.round(2, reading.humidity));
        reading.pressure=(Decimals.round(2, reading.pressure));
        reading.voltage=Decimals.round(4,reading.voltage);
        reading.accelerationX=Decimals.round(4,reading.accelerationX);
        reading.accelerationY=Decimals.round(4,reading.accelerationY);
        reading.accelerationZ=Decimals.round(4,reading.accelerationZ);
        return reading;
    }

    @Override
    public void onSuccess(Object object) {
        Void result = (Void) object;
        Object[] objArray = new Object[]{};
        AppLog.logger.log("Geofences sucessfully removed.", objArray);
    }

    /**
     * Only casts and touches the argument, so a non-LocationResult throws ClassCastException and
     * null throws NullPointerException.
     */
    public void onCompleted(Object result) {
        ((LocationResult) result).getClass();
    }

    @Override
    public void onViewExpanded(View view) {
    }

    public void onEvent(int i, Object obj) {
    }

    @Override
    public void onViewCollapsed(View view) {
    }

    @Override
    public void onFailure(Exception e) {
        Object[] objArray = new Object[]{};
        AppLog.logger.error(e, "Failed to add geofence!", objArray);
    }

    /**
     * Type 12 gives a TreeSet, 13 an ArrayList, and every other type a TreeMap.
     */
    public Object createCollection() {
        switch (this.type) {
            default:
                return new TreeMap();
            case 12:
                return new TreeSet();
            case 13:
                return new ArrayList();
        }
    }

    @Override
    public String toString() {
        // Only type 29 has a fixed name; other types use Object's default.
        switch (this.type) {
            default:
                return super.toString();
            case 29:
                return "EmptyConsumer";
        }
    }
}
