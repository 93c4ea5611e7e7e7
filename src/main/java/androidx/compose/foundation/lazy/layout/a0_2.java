/*
 * Holds one entry's owner, key and content type as fixed fields, plus a mutable position c and a
 * content lambda d.
 */
package androidx.compose.foundation.lazy.layout;

import content.ContentLambda;

public final class a0_2 {
    public final b0_2 e;
    public final Object a;
    public final Object b;
    public int c;
    public ContentLambda d;

    public a0_2(b0_2 owner, int index, Object key, Object contentType) {
        this.e = owner;
        this.a = key;
        this.b = contentType;
        this.c = index;
    }
}
