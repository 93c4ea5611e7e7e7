/*
 * Function whose behaviour depends on kind. Kind 0 maps a MileageRate to its purpose. Any other
 * kind ignores its String input and returns a new, empty HashMap.
 */
package app.callbacks;

import com.synovia.mycartracks.model.MileageRate;

import java.util.HashMap;
import java.util.function.Function;

public final class PurposeMapper implements Function {
    public final int kind;

    public PurposeMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.kind) {
            default: {
                String key = (String)input;
                return new HashMap();
            }
            // Case 0 leaves the switch and reaches the MileageRate code below.
            case 0: 
        }
        MileageRate mileageRate = (MileageRate)input;
        return mileageRate.getPurpose();
    }
}
