/*
 * Supplier that returns a new, empty, insertion-ordered LinkedHashSet on every call.
 */
package app.callbacks;

import java.util.LinkedHashSet;
import java.util.function.Supplier;

public final class LinkedSetSupplier implements Supplier {
    @Override
    public final Object get() {
        return new LinkedHashSet();
    }
}
