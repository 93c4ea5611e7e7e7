/*
 * Exposes an activity-recognition client. The static API reference is built once with a type-0
 * ClientFactory, and requestActivityUpdates packages the given transitions into a call that runs
 * through the inherited execute.
 */
package app.location;

import android.content.Context;

import java.util.List;

import app.api.ApiBuilder;
import app.api.ApiClientRef;
import app.api.ApiConstants;
import app.api.ApiScopes;
import app.api.ClientBase;
import app.async.Task;
import app.tasks.SideSheetHolder;

public final class ActivityRecognitionClient extends ClientBase {
    public static final ApiClientRef API;

    static {
        ApiBuilder apiBuilder = new ApiBuilder();
        API = new ApiClientRef("ActivityRecognition.API", new ClientFactory(0), apiBuilder);
    }

    public ActivityRecognitionClient(Context context, ApiClientRef api, ApiScopes scopes, ApiConstants constants) {
        super(context, api, scopes, constants);
    }

    /**
     * Wraps the transitions in an ActivityUpdatesRunnable and tags the call with method key 2425.
     * It passes the call to execute with argument 1 and returns the Task that execute produces.
     */
    public Task requestActivityUpdates(List transitions) {
        SideSheetHolder builder = SideSheetHolder.builder();
        builder.call = new ActivityUpdatesRunnable(0, transitions);
        builder.methodKey = 2425;
        return this.execute(1, builder.build());
    }
}
