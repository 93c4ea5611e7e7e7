package zi;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The app's small file cache (written here under the name its callers use): one file per entry
 * under the cache folder "ACache", whose time of use is kept in the manager. GeofenceTransitionSetup
 * keeps the recognised activities' queue in entry "-14790598".
 */
public final class a_2 {

    private static final HashMap<String, a_2> INSTANCES = new HashMap<>();

    public final v2.a_2 a;

    private a_2(File dir) {
        this.a = new v2.a_2(dir);
    }

    /** The cache of the app's cache folder, made once per folder. */
    public static synchronized a_2 a(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String key = dir.getAbsolutePath();
        a_2 cache = INSTANCES.get(key);
        if (cache == null) {
            cache = new a_2(dir);
            INSTANCES.put(key, cache);
        }
        return cache;
    }

    /** Writes the activities' queue entry. */
    public void b(byte[] value) throws java.io.IOException {
        File file = new File((File) a.f, "-14790598");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(value);
            out.flush();
        } finally {
            out.close();
        }
        long now = System.currentTimeMillis();
        file.setLastModified(now);
        a.e.put(file, now);
    }
}
