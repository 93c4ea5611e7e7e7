/*
 * Base for the location ops. apiIndex picks the target API: 1 is RunCallback.API, 2 is Auth.API,
 * and anything else is ParcelHelper.API. createResult returns the given Status unchanged.
 */
package app.location;

import com.google.android.gms.common.api.Status;

import app.api.ApiResult;
import app.api.SharedSessionSet;
import app.auth.Auth;
import app.parcel.ParcelHelper;
import app.tasks.TaskCall;

public abstract class StatusResultOp extends TaskCall {

    public final int apiIndex;

    public StatusResultOp(SharedSessionSet googleApi, int apiIndex) {
        super(apiIndex == 1 ? RunCallback.API : apiIndex == 2 ? Auth.API : ParcelHelper.API, googleApi);
        this.apiIndex = apiIndex;
    }

    @Override
    public ApiResult createResult(Status status) {
        int index = apiIndex;
        return status;
    }
}
