package beacon;

import java.net.URL;

/**
 * An Eddystone-URL frame (service data of UUID 0xFEAA, frame type 0x10): the URL it advertises.
 */
public final class UrlFrame extends Frame {
    public final URL url;
    public final int txPower;

    public UrlFrame(URL url, int txPower) {
        super(0x16);
        this.url = url;
        this.txPower = txPower;
    }

    @Override
    public String toString() {
        return "UrlFrame{url=" + url + ", txPower=" + txPower + '}';
    }
}
