/*
 * Iterator base whose remove always throws UnsupportedOperationException, whatever the type is.
 * Subclasses must supply hasNext and next.
 */
package app.location;

import java.util.Iterator;

public abstract class UnsupportedRemoveIterator implements Iterator {
    public final int type;

    public UnsupportedRemoveIterator(int type) {
        this.type = type;
    }

    @Override
    public final void remove() {
        switch (type) {
            case 0: throw new UnsupportedOperationException();
            case 1: throw new UnsupportedOperationException();
            default: throw new UnsupportedOperationException();
        }
    }
}
