/*
 * Mutable pair of a nullable car id and a pending flag.
 */
package app.cars.list;

public final class PendingDelete {
    public Long carId;
    public boolean pending;
}
