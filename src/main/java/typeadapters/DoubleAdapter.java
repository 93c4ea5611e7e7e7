/*
 * Converts Double values: when h0() returns 9, the reader calls X() and a gives null; otherwise
 * P()'s value is returned boxed. b writes null through w(), and any other Number as its double
 * value through Q.
 */
package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;

public class DoubleAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        if (inputReader.h0() == 9) {
            inputReader.X();
            return null;
        } else {
            return inputReader.P();
        }
    }

    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        Number number = (Number)value;
        if (number == null) {
            outputWriter.w();
        } else {
            outputWriter.Q(number.doubleValue());
        }
    }
}
