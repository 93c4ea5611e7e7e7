/*
 * A plain mutable holder with no behavior, whose fields are all public.
 */
package provider;

public final class StatusRecord {
	public long id;
	public String name;
	public int count;
	public String note;
	public long startTime;
	public long endTime;
}
