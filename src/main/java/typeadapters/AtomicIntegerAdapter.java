/*
 * Converts AtomicInteger values: a wraps the int from Q(), and b writes the current value through
 * R.
 */
package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class AtomicIntegerAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        try {
            AtomicInteger atomicInteger = new AtomicInteger(inputReader.Q());
            return atomicInteger;
        } catch (NumberFormatException e) {
            // A NumberFormatException from Q() is rethrown wrapped in de.v_2 with code 6, as in
            // the other numeric adapters here.
            throw new de.v_2(e, 6);
        }
    }


    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        outputWriter.R(((AtomicInteger)value).get());
    }
}
