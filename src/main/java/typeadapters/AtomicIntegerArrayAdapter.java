/*
 * Converts an AtomicIntegerArray to and from a sequence of ints: a reads between d() and m(), and
 * b writes between f() and m().
 */
package typeadapters;

import de.b0_2;
import ke.a_2;
import ke.b_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class AtomicIntegerArrayAdapter extends b0_2 {
    @Override
    public final Object a(a_2 inputReader) {
        // A list collects the ints first, because an AtomicIntegerArray's length is fixed when it
        // is created.
        ArrayList<Integer> integerList = new ArrayList<>();

        inputReader.d();
        // Example: reading 4, 5, 6 gives a list of size 3 and an array of [4, 5, 6]; an empty
        // sequence gives a zero-length array.
        while (inputReader.w()) {
            try {
                int i = inputReader.Q();
                integerList.add(i);
            } catch (NumberFormatException e) {
                throw new de.v_2(e, 6);
            }
        }

        inputReader.m();
        AtomicIntegerArray intArray = new AtomicIntegerArray(integerList.size());

        for (int i = 0; i < intArray.length(); ++i) {
            Integer integer = integerList.get(i);
            intArray.set(i, integer);
        }

        return intArray;
    }


    @Override
    public final void b(b_2 outputWriter, Object value) throws IOException {
        AtomicIntegerArray intArray = (AtomicIntegerArray)value;
        outputWriter.f();
        int length = intArray.length();

        for (int i = 0; i < length; ++i) {
            // Each int is widened to long to match the R writer call.
            long element = (long)intArray.get(i);
            outputWriter.R(element);
        }

        outputWriter.m();
    }
}
