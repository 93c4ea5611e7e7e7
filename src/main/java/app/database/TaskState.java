/*
 * Mutable record of a name and an integer status, which is read and written through a plain getter
 * and setter.
 */
package app.database;

public final class TaskState {
    public String name;
    private int status;

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int i) {
        this.status = i;
    }
}
