package v2;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the cache folder (f) of zi.a_2 and the time each of its files was last used (e).
 */
public final class a_2 {
    public final Object f;
    public final Map e = Collections.synchronizedMap(new HashMap<File, Long>());

    public a_2(File dir) {
        this.f = dir;
    }
}
