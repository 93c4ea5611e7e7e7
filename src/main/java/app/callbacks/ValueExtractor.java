package app.callbacks;

import provider.Tier;

import java.util.function.ToDoubleFunction;

public final class ValueExtractor implements ToDoubleFunction {
    public final int kind;

    public ValueExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final double applyAsDouble(Object input) {
        switch (this.kind) {
            default: {
                input = (Tier)input;
                Double start = ((Tier)input).start;
                // For example, a start of 12.5 gives 12.5 and a null start gives 0.0.
                double value = start == null ? 0.0 : start;
                return value;
            }
            case 0: {
                input = (Tier)input;
                Double start = ((Tier)input).start;
                double value = start == null ? 0.0 : start;
                return value;
            }
            case 1: {
                input = (Tier)input;
                Double start = ((Tier)input).start;
                double value = start == null ? 0.0 : start;
                return value;
            }
            // Case 2 leaves the switch and runs the identical code below.
            case 2: 
        }
        input = (Tier)input;
        Double start = ((Tier)input).start;
        double value = start == null ? 0.0 : start;
        return value;
    }
}
