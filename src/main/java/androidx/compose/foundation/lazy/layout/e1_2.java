/*
 * Three float suppliers over an owner's H. Kind 0 returns H.b() and kind 1 returns H.d(). Any
 * other kind returns H.a() minus H.c(), subtracted as ints then widened, so 10 - 4 gives 6.0.
 */
package androidx.compose.foundation.lazy.layout;

import kotlin.jvm.functions.Function0;

public final class e1_2 implements Function0 {
    public final int s;
    public final g1_2 t;

    public e1_2(g1_2 owner, int kind) {
        this.s = kind;
        this.t = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.s) {
            case 0:
                return Float.valueOf(this.t.H.b());
            case 1:
                return Float.valueOf(this.t.H.d());
            default:
                g1_2 owner = this.t;
                return Float.valueOf((float) (owner.H.a() - owner.H.c()));
        }
    }
}
