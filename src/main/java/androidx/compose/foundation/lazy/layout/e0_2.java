/*
 * Declares an indexed provider: a count a, per-index lookups b and c, a lookup d from a value, and
 * composing by e.
 */
package androidx.compose.foundation.lazy.layout;

import androidx.compose.runtime.r_2;

public interface e0_2 {
    void e(int index, Object key, r_2 composer, int changed);
    int a();
    Object b(int index);
    Object c(int index);
    int d(Object value);
}
