/*
 * Holds a singleton, a LogSink obtained from LazyKt, and the shared ErrorUpdate instance, all set
 * during static initialization.
 */
package app.window;

import androidx.compose.runtime.i0_2;

import app.logging.LogSink;

import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;

public final class WindowDefaults {

    public static final WindowDefaults INSTANCE = new WindowDefaults();

    public static final LogSink lazyValue;

    public static final ErrorUpdate defaultImpl;

    static {

        Reflection.a(WindowDefaultsProvider.class).c();

        lazyValue = LazyKt.a(new i0_2(13));

        defaultImpl = ErrorUpdate.INSTANCE;

    }
}
