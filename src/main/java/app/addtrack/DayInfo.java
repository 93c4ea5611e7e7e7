/*
 * Immutable value pairing a day number with a name resource id, compared and hashed on both
 * fields.
 */
package app.addtrack;

public final class DayInfo {
    public final int day;
    public final int nameRes;

    public DayInfo(int day, int nameRes) {
        this.day = day;
        this.nameRes = nameRes;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        return this == other || ((other instanceof DayInfo) && this.day == ((DayInfo) other).day && this.nameRes == ((DayInfo) other).nameRes);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Equals 31 * day + nameRes; for example day 2 with nameRes 5 gives 62 + 5 = 67.
        return Integer.hashCode(this.nameRes) + (Integer.hashCode(this.day) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "DayInfo(day=" + this.day + ", nameRes=" + this.nameRes + ')';
    }
}
