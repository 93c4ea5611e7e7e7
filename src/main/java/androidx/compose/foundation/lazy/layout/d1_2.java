/*
 * Wraps two single-argument callbacks over the item provider read from owner G.b() on each call.
 * Kind 0 maps an object to a position. Any other kind validates a position and launches an f1_2
 * coroutine for it.
 */
package androidx.compose.foundation.lazy.layout;

import xh.CoroutineLauncher;
import errors.Errors;
import kotlin.jvm.functions.Function1;
import app.lambdas.StringFormatter;

public final class d1_2 implements Function1 {
    public final int s;
    public final g1_2 t;

    public d1_2(g1_2 owner, int kind) {
        this.s = kind;
        this.t = owner;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.s) {
            case 0:
                // Index of the item whose key equals the argument, or -1.
                e0_2 provider = (e0_2) this.t.G.b();
                int itemCount = provider.a();
                // Linear scan with equals from position 0, so the first match wins among
                // duplicates and an empty provider yields -1 at once.
                for (int i = 0; i < itemCount; i++) {
                    if (provider.b(i).equals(value)) {
                        return i;
                    }
                }
                return -1;
            default:
                int index = ((Integer) value).intValue();
                g1_2 owner = this.t;
                e0_2 itemProvider = (e0_2) owner.G.b();
                // The valid range is 0 to count - 1; with 3 items, both 3 and -1 are rejected.
                if (index < 0 || index >= itemProvider.a()) {
                    StringBuilder message = StringFormatter.join(index, "Can't scroll to index ", ", it is out of bounds [0, ");
                    message.append(itemProvider.a());
                    message.append(')');
                    Errors.illegalArgument(message.toString());
                }
                // Launched on owner.x0() with an f1_2 that carries the index; TRUE is returned
                // right after the launch call.
                CoroutineLauncher.launch(owner.x0(), null, null, new f1_2(owner, index, null, 0), 3);
                return Boolean.TRUE;
        }
    }
}
