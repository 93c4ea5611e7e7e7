/*
 * Sends a pending-intent request to the location manager on a TextRole client, then sets a fixed
 * status as the result. opType picks the shape. Type 0 sends a zero long, the int 1 and the intent
 * under code 5, and any other type sends only the intent under code 6.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.api.ApiClient;
import app.api.SharedSessionSet;
import app.common.Preconditions;
import app.common.TaskRequest;

public final class PendingIntentRemoveOp extends StatusResultOp {
    public final int opType;
    public final PendingIntent pendingIntent;

    public PendingIntentRemoveOp(final SharedSessionSet session, final PendingIntent pendingIntent, final int opType) {
        super(session, 0);
        this.opType = opType;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void doExecute(final ApiClient apiClient) {
        int opType = this.opType;
        // Status.w is set only after the transaction returns without throwing; a remote error
        // propagates out of transactVoidByType instead.
        Status status = Status.w;
        PendingIntent pendingIntent = this.pendingIntent;
        switch (opType) {
            case 0:
                final TaskRequest taskRequest = (TextRole) apiClient;
                // Fails before any parcel is obtained if no intent was given.
                Preconditions.requireNonNull(pendingIntent);
                final LocationManagerProxy proxy = (LocationManagerProxy) taskRequest.getService();
                final Parcel data = proxy.createInterfaceParcel();
                // The order for code 5 is the long, then the int, then the intent.
                data.writeLong(0L);
                int flag = TrackMapHolder.flag;
                data.writeInt(1);
                TrackMapHolder.writeTypedObject(data, pendingIntent);
                proxy.transactVoidByType(data, 5);
                setResult(status);
                return;
            default:
                final TaskRequest taskRequest2 = (TextRole) apiClient;
                taskRequest2.getClass();
                Preconditions.requireNonNull(pendingIntent);
                final LocationManagerProxy proxy2 = (LocationManagerProxy) taskRequest2.getService();
                final Parcel data2 = proxy2.createInterfaceParcel();
                TrackMapHolder.writeTypedObject(data2, pendingIntent);
                proxy2.transactVoidByType(data2, 6);
                setResult(status);
                return;
        }
    }
}
