package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;

/**
 * Converts Short values: a reads an int with Q() and narrows it after a range check, and b writes
 * the short value widened to long, or null through w().
 */
public class ShortAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        // 9 marks a JSON null token
        if (inputReader.h0() == 9) {
            inputReader.X();
            return null;
        } else {
            int intValue;
            try {
                intValue = inputReader.Q();
            } catch (NumberFormatException e) {
                throw new de.v_2(e, 6);
            }

            // Accepted range is -32768 to 65535; the cast wraps values above 32767, so 40000
            // yields -25536, while 70000 throws.
            if (intValue <= 65535 && intValue >= -32768) {
                return (short) intValue;
            } else {
                throw new de.v_2("Lossy conversion from " + intValue + " to short; at path " + inputReader.v(true), 6);
            }
        }
    }

    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        Number number = (Number)value;
        if (number == null) {
            outputWriter.w();
        } else {
            // shortValue keeps the low 16 bits, so an Integer 70000 is written as 4464.
            outputWriter.R((long)number.shortValue());
        }
    }
}
