package numeric;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding of decimal values. */
public final class Decimals {

    private Decimals() {
    }

    /** value rounded half-up to the given number of decimal places; NaN and infinities pass unchanged. */
    public static double round(int places, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
