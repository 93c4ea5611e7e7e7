/*
 * Result callback that only logs. Kind 0 reads the result as a registration Status, and any other
 * kind checks the Status from R() after fence removal; each logs info when h0() is true and a
 * warning when it is false.
 */
package app.tracking2;

import com.google.android.gms.common.api.Status;

import ej.AppLog;

import z8.o_2;
import z8.p_2;

public final class FenceResultCallback implements p_2 {
    public final int kind;

    public FenceResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void b(o_2 result) {
        switch (this.kind) {
            case 0:
                // For kind 0, the cast throws ClassCastException if the result is not a Status.
                Status status0 = (Status) result;
                if ((status0.h0())) {
                    AppLog.logger.info("Successfully registered.");
                    return;
                }

                AppLog.logger.warn("Could not be registered: " + status0);
                return;
            default:
                if ((result.R().h0())) {
                    Status status1 = (Status) result;
                    AppLog.logger.info("Fences successfully removed.");
                    return;
                }

                AppLog.logger.warn("Fences could NOT be removed.");
        }
    }
}
