/*
 * Guards a selection behind the recording state. When recordingActive is true, it shows the
 * diable_recording_first message through AppUtils.showMessage and drops the choice. Otherwise it
 * passes the stored value to onSelected. The two variant branches run the same steps.
 */
package app.settings.ui;

import android.content.Context;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RecordingGuardAction implements Function0 {
    public final int variant;

    /**
     * recordingActive is captured at construction. The guard tests this snapshot, not the live
     * recording state at click time.
     */
    public RecordingGuardAction(boolean recordingActive, Context context, Function1 onSelected, String value, int variant) {
        this.variant = variant;
        this.recordingActive = recordingActive;
        this.context = context;
        this.onSelected = onSelected;
        this.value = value;
    }
    public final boolean recordingActive;
    public final Context context;
    public final Function1 onSelected;
    public final String value;

    @Override
    public final Object invoke() {
        switch (this.variant) {
        case 0:
            boolean active = this.recordingActive;
            Function1 onSelected = this.onSelected;
            Context context = this.context;
            // Changes are refused while a recording is running.
            if (active) {
                AppUtils.showMessage(context, context.getString(R.string.diable_recording_first));
            } else {
                // The stored string is passed through as given, including null if it was
                // constructed that way.
                onSelected.invoke(this.value);
            }
            break;
        // Any variant other than 0 lands here and behaves exactly like case 0.
        default:
            boolean active2 = this.recordingActive;
            Function1 onSelected2 = this.onSelected;
            Context context2 = this.context;
            if (active2) {
                AppUtils.showMessage(context2, context2.getString(R.string.diable_recording_first));
            } else {
                onSelected2.invoke(this.value);
            }
            break;
        }
        return Unit.INSTANCE;
    }
}
