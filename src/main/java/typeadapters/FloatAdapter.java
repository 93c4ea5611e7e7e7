package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;

/**
 * Converts Float values with the same null handling: h0() of 9 makes a call X() and return null,
 * and b writes null through w().
 */
public class FloatAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        if (inputReader.h0() == 9) {
            inputReader.X();
            return null;
        } else {
            // P()'s value is narrowed to float, so 0.1 becomes the nearest float, and values
            // beyond float range become infinity.
            return (float)inputReader.P();
        }
    }

    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        Number number = (Number)value;
        if (number == null) {
            outputWriter.w();
        } else {
            Number obj = number;
            // A non-Float Number is converted first, so a Double 2.5 is written as Float 2.5.
            if (!(number instanceof Float)) {
                obj = number.floatValue();
            }

            outputWriter.T(obj);
        }
    }
}
