/*
 * Builds a 22-character URL-safe Base64 id from a random UUID, with the high nibble of the first
 * byte forced to 7.
 */
package sync;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

public final class IdGenerator {
    public static final byte UUID_VERSION_BITS = Byte.parseByte("01110000", 2);
    public static final byte LOW_NIBBLE_MASK = Byte.parseByte("00001111", 2);

    public static String newId() {
        UUID uuid = UUID.randomUUID();
        byte[] bytes = new byte[17];
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.putLong(uuid.getMostSignificantBits());
        byteBuffer.putLong(uuid.getLeastSignificantBits());
        byte[] uuidBytes = byteBuffer.array();
        // The original first byte moves to the spare last byte; the first byte gets a fixed high nibble.
        uuidBytes[16] = uuidBytes[0];
        uuidBytes[0] = (byte) ((uuidBytes[16] & LOW_NIBBLE_MASK) | UUID_VERSION_BITS);
        // 17 bytes encode to 23 characters. Keeping 22 characters drops only the low 4 bits of
        // byte 16, which repeat the low nibble already kept in byte 0, so all 128 UUID bits
        // remain. The forced nibble makes the first character one of c, d, e or f.
        return new String(Base64.encode(uuidBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charset.defaultCharset()).substring(0, 22);
    }
}
