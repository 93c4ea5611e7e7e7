package dialogs;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** The bottom sheet of the last track on the recording stats card (details, personal/business). */
public final class TrackBottomSheetDialog extends BottomSheetDialog {

    public TrackBottomSheetDialog(Context context) {
        super(context);
    }
}
