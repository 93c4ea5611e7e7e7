package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;

/**
 * Converts Integer values: when h0() returns 9, X() is called and null returned; otherwise Q()'s
 * int is returned. b writes null through w().
 */
public class IntegerAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        if (inputReader.h0() == 9) {
            inputReader.X();
            return null;
        } else {
            try {
                return inputReader.Q();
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
            // intValue truncates: a Long 4294967297 is written as 1, and a Double 3.9 as 3.
            outputWriter.R((long)number.intValue());
        }
    }
}
