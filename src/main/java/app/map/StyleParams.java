/*
 * Immutable holder of a visibility flag plus an index and a size, stored as count and limit.
 */
package app.map;

public final class StyleParams {

    public final boolean
                 visible;

    public final int
                 count;

    public final int
                 limit;
    public
    StyleParams(int ix, int size, boolean visible) {
        this.visible = visible;
        count = ix;
        limit = size;
    }

}
