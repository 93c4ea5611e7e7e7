/*
 * Converts a single Character to and from a string: when h0() returns 9, X() is called and null
 * returned; otherwise the string read with Z() is used.
 */
package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;

public class CharacterAdapter extends b0_2 {

    @Override
    public final Object a(a_2 inputReader) {
        if (inputReader.h0() == 9) {
            inputReader.X();
            return null;
        } else {
            String str = inputReader.Z();
            // Example: "a" yields 'a', while "" or "ab" throws de.v_2 with the position from
            // v(true).
            if (str.length() != 1) {
                throw new de.v_2("Expecting character, got: " + str + "; at " + inputReader.v(true), 6);
            } else {
                return str.charAt(0);
            }
        }
    }

    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        Character character = (Character) value;
        // A null Character is passed to V as a null string.
        outputWriter.V(character == null ? null : String.valueOf(character));
    }
}
