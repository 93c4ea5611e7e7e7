/*
 * Runnable whose behavior is set by an integer mode. Modes 0 and 1 do nothing, and any other mode
 * loads EmojiCompat inside a trace section.
 */
package bluetooth;

import androidx.core.os.TraceCompat;
import androidx.emoji2.text.EmojiCompat;

public final class InitRunnable implements Runnable {
    public final int mode;

    public InitRunnable(int mode) {
        this.mode = mode;
    }

    private final void noopPrimary() {
    }

    private final void noopSecondary() {
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
            case 1:
                return;
            default:
                try {
                    TraceCompat.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    // load runs only when EmojiCompat is already configured. endSection is called
                    // on both the normal path and the throwing path, so the trace section is
                    // closed either way.
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                    }
                } catch (Throwable th) {
                    TraceCompat.endSection();
                    throw th;
                }
                TraceCompat.endSection();
                return;
        }
    }

    @Override
    public String toString() {
        switch (mode) {
            case 1:
                return "EmptyRunnable";
            default:
                return super.toString();
        }
    }
}
