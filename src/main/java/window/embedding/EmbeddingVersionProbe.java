/*
 * Asks the window extensions for their vendor API level and falls back to 0 when the extension
 * classes are absent, stubbed or faulty. Each failure writes a debug line only when
 * LoggingConfig's level is LOG. That level is fixed at QUIET, so nothing is logged.
 */
package window.embedding;

import android.util.Log;

import androidx.window.extensions.WindowExtensionsProvider;

import kotlin.jvm.internal.Reflection;

public abstract class EmbeddingVersionProbe {
    /**
     * Log tag shared by every message from this class.
     */
    public static final String tag = Reflection.a(EmbeddingVersionProbe.class).c();

    // Returns the vendor API level of the window extensions, or 0 when they are unavailable.
    public static int getVendorApiLevel2() {
        String tag = EmbeddingVersionProbe.tag;
        try {
            return WindowExtensionsProvider.getWindowExtensions().getVendorApiLevel();
        } catch (NoClassDefFoundError e) {
            if (LoggingConfig.logLevel == LogLevel.LOG) {
                Log.d(tag, "Embedding extension version not found");
            }
        } catch (UnsupportedOperationException e) {
            if (LoggingConfig.logLevel == LogLevel.LOG) {
                Log.d(tag, "Stub Extension");
            }
        } catch (NullPointerException e) {
            if (LoggingConfig.logLevel == LogLevel.LOG) {
                Log.d(tag, "Error with Extension implementation");
            }
        }
        return 0;
    }
}
