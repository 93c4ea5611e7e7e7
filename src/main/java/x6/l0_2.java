package x6;

/**
 * Reads the cache entries of zi.a_2. An entry that must expire starts with its save time (13
 * digits), '-', its lifetime in seconds and a space; a() tells whether that time is past, H()
 * whether the entry has that prefix, l() copies a part of the bytes.
 */
public final class l0_2 {

    private l0_2() {
    }

    /** True when the entry has a lifetime and it is over. */
    public static boolean a(byte[] data) {
        if (!H(data)) {
            return false;
        }
        int space = indexOf(data, (byte) ' ');
        String saveTime = new String(l(data, 0, 13));
        String lifetime = new String(l(data, 14, space));
        long saved = Long.parseLong(saveTime);
        long seconds = Long.parseLong(lifetime);
        return System.currentTimeMillis() > saved + seconds * 1000L;
    }

    /** True when the entry starts with the save time and lifetime prefix. */
    public static boolean H(byte[] data) {
        return data != null && data.length > 15 && data[13] == '-' && indexOf(data, (byte) ' ') > 14;
    }

    /** The bytes from index from (inclusive) to to (exclusive). */
    public static byte[] l(byte[] original, int from, int to) {
        int length = to - from;
        if (length < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        }
        byte[] copy = new byte[length];
        System.arraycopy(original, from, copy, 0, Math.min(original.length - from, length));
        return copy;
    }

    private static int indexOf(byte[] data, byte c) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
