/*
 * Reports platform capabilities from the SDK level, which is parsed once when the class loads. It
 * keeps one lazily created shared instance. Text-to-speech support is detected by trying to load
 * its class by name.
 */
package compat;

import android.os.Build;
import android.util.Log;

import app.platform.PlatformAdapter;

public final class ApiFeatures {
    public static ApiFeatures instance;
    public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    /**
     * Creates the instance on the first call only. On SDK 5 or higher it first tries to
     * instantiate the platform adapter; a failure there is only logged, so an instance is still
     * stored and returned.
     */
    public static ApiFeatures getInstance() {
        if (ApiFeatures.instance == null) {
            ApiFeatures newInstance = new ApiFeatures();
            if (ApiFeatures.sdkVersion >= 5) {
                try {
                    PlatformAdapter.class.newInstance();
                } catch (Exception e) {
                    Log.i("MyCarTracks", "ApiFeatures: Unable to instantiate Eclair platform adapter", e);
                }
            }
            ApiFeatures.instance = newInstance;
        }
        return ApiFeatures.instance;
    }

    /**
     * Returns true only when the SDK is 4 or higher and the class loads. A missing class and a
     * linkage failure both fall through to false.
     */
    public static boolean hasTextToSpeech() {
        if (ApiFeatures.sdkVersion >= 4) {
            try {
                Class.forName("android.speech.tts.TextToSpeech");
                return true;
            } catch (ClassNotFoundException e) {
            } catch (LinkageError e2) {
            }
        }
        return false;
    }
}
