/*
 * Declares an indexed lookup e taking an f1_2 block, float getters b and d, int getters a and c,
 * and a descriptor f.
 */
package androidx.compose.foundation.lazy.layout;

import semantics.CollectionDescriptor;

public interface b1_2 {
    Object e(int index, f1_2 block);
    float b();
    CollectionDescriptor f();
    int a();
    float d();
    int c();
}
