package bluetooth;

import android.os.Trace;

import e4.h;

import y4.j_2;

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
        // Modes 0 and 1 do nothing; other modes run the initialization inside a trace section.
        switch (mode) {
            case 0:
            case 1:
                return;
            default:
                try {
                    int i = h.a;
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (j_2.d()) {
                        j_2.a().e();
                    }
                } catch (Throwable th) {
                    int i2 = h.a;
                    Trace.endSection();
                    throw th;
                }
                Trace.endSection();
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
