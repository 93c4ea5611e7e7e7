package enums;

/**
 * Helpers for enums kept as ints 1..n (0 stands for none): values and ordinals.
 */
public final class IntEnums {

    private IntEnums() {
    }

    /**
     * All values of an enum of the given size, in order: 1..size.
     */
    public static int[] values(int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /**
     * The ordinal of a value.
     */
    public static int ordinal(int value) {
        return value - 1;
    }
}
