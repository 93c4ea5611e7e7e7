/*
 * Immutable tuple of a numeric type code, the value's runtime class and a Double value.
 */
package bluetooth;

public final class TagValue {
    public final Class valueClass;
    public final Double value;
    public final int type;

    public TagValue(int type, Class valueClass, Double value) {
        this.type = type;
        this.valueClass = valueClass;
        this.value = value;
    }
}
