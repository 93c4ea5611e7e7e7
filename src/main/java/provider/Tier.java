/*
 * Holds a rate with start and end bounds, all as nullable Doubles.
 */
package provider;

public final class Tier {
	public Double start;
	public Double end;
	public Double rate;

	@Override
	public final String toString() {
		// The type entry always prints as null.
		return "Tier{" + "type='" + null + '\'' + ", rate=" + rate
				+ ", start=" + start + ", end=" + end + '}';
	}
}
