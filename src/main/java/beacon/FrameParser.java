package beacon;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a BLE scan record into its advertising data structures (length, type, data) and returns
 * the Eddystone-URL and manufacturer data frames among them; other structures are skipped.
 */
public final class FrameParser {
    public static final FrameParser INSTANCE = new FrameParser();

    /** Eddystone-URL scheme prefixes, by code */
    private static final String[] SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    /** Eddystone-URL expansions of the codes 0x00..0x0D */
    private static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    private FrameParser() {
    }

    public final List<Frame> parse(byte[] record) {
        List<Frame> frames = new ArrayList<>();
        if (record == null) {
            return frames;
        }
        int index = 0;
        while (index < record.length) {
            int length = record[index] & 0xFF;
            // A zero length ends the significant part of the record; a structure running past the
            // end is cut off.
            if (length == 0 || index + 1 + length > record.length) {
                break;
            }
            int type = record[index + 1] & 0xFF;
            int dataStart = index + 2;
            int dataEnd = index + 1 + length;
            if (type == 0xFF && dataEnd - dataStart >= 2) {
                int manufacturerId = (record[dataStart] & 0xFF) | ((record[dataStart + 1] & 0xFF) << 8);
                byte[] data = new byte[dataEnd - dataStart - 2];
                System.arraycopy(record, dataStart + 2, data, 0, data.length);
                frames.add(new ManufacturerFrame(manufacturerId, data));
            } else if (type == 0x16 && dataEnd - dataStart >= 5) {
                int uuid = (record[dataStart] & 0xFF) | ((record[dataStart + 1] & 0xFF) << 8);
                int frameType = record[dataStart + 2] & 0xFF;
                if (uuid == 0xFEAA && frameType == 0x10) {
                    URL url = decodeUrl(record, dataStart + 4, dataEnd);
                    if (url != null) {
                        frames.add(new UrlFrame(url, record[dataStart + 3]));
                    }
                }
            }
            index = dataEnd;
        }
        return frames;
    }

    /**
     * The URL of an Eddystone-URL frame: the scheme code at from, then the encoded text up to to;
     * null when it is no valid URL.
     */
    private static URL decodeUrl(byte[] record, int from, int to) {
        int scheme = record[from] & 0xFF;
        if (scheme >= SCHEMES.length) {
            return null;
        }
        StringBuilder text = new StringBuilder(SCHEMES[scheme]);
        for (int i = from + 1; i < to; i++) {
            int c = record[i] & 0xFF;
            if (c < EXPANSIONS.length) {
                text.append(EXPANSIONS[c]);
            } else if (c > 0x20 && c < 0x7F) {
                text.append((char) c);
            } else {
                return null;
            }
        }
        try {
            return new URL(text.toString());
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
