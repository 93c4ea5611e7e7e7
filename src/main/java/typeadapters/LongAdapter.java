package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;

/**
 * Converts Long values: when h0() returns 9, X() is called and null returned; otherwise R()'s long
 * is returned. b writes null through w().
 */
public class LongAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        if (inputReader.h0() == 9) {
            inputReader.X();
            return null;
        } else {
            try {
                return inputReader.R();
            } catch (NumberFormatException e) {
                // A NumberFormatException is wrapped in de.v_2 with code 6.
                throw new de.v_2(e, 6);
            }
        }
    }

    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        Number number = (Number)value;
        if (number == null) {
            outputWriter.w();
        } else {
            // longValue drops any fraction, so a Double 2.7 is written as 2.
            outputWriter.R(number.longValue());
        }
    }
}
