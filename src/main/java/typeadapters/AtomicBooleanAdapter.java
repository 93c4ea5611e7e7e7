/*
 * Converts AtomicBoolean values: a wraps the boolean from L() in a new AtomicBoolean, and b writes
 * get() through X. b has no null branch, so a null value throws NullPointerException.
 */
package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicBooleanAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        return new AtomicBoolean(inputReader.L());
    }

    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        AtomicBoolean atomicBoolean = (AtomicBoolean) value;
        outputWriter.X(atomicBoolean.get());
    }
}
