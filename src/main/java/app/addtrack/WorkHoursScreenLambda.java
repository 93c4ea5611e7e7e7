/*
 * Deferred call that replays LocationSettingsProvider.Content with every argument captured at
 * construction: the UI state, fifteen handlers, the enabled flag and two ints. Its fields follow
 * the same order as the argument list that AddTrackScreenLambda kind 0 builds for this call. A
 * change to the parameters of Content therefore needs both places updated together.
 */
package app.addtrack;

import androidx.compose.runtime.l_2;
import androidx.compose.runtime.r_2;

import app.extension.LocationSettingsProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class WorkHoursScreenLambda implements Function2 {

    /**
     * Despite its name this holds an AddTrackUiState, which is the first argument to Content.
     */
    public final AddTrackUiState activity;
    public final Function0 onBack;
    public final Function1 onStart;
    public final Function1 onEnd;
    public final Function1 onAdd;
    public final Function1 onRemove;
    public final Function1 onSave;
    public final Function1 onCancel;
    public final Function2 content;
    public final Function0 onDelete;
    public final Function0 onNameChanged;
    public final Function0 onRename;
    public final Function0 onMove;
    public final Function0 onToggle;
    /**
     * A primitive copy taken at construction, so later changes to the loading state do not reach
     * this instance.
     */
    public final boolean enabled;
    public final Function0 onRetry;
    public final Function0 onClose;
    public final int flags;
    public final int flags2;

    public WorkHoursScreenLambda(AddTrackUiState activity, Function0 onBack, Function1 onStart, Function1 onEnd, Function1 onAdd, Function1 onRemove, Function1 onSave, Function1 onCancel, Function2 content, Function0 onDelete, Function0 onNameChanged, Function0 onRename, Function0 onMove, Function0 onToggle, boolean enabled, Function0 onRetry, Function0 onClose, int flags, int flags2) {
        this.activity = activity;
        this.onBack = onBack;
        this.onStart = onStart;
        this.onEnd = onEnd;
        this.onAdd = onAdd;
        this.onRemove = onRemove;
        this.onSave = onSave;
        this.onCancel = onCancel;
        this.content = content;
        this.onDelete = onDelete;
        this.onNameChanged = onNameChanged;
        this.onRename = onRename;
        this.onMove = onMove;
        this.onToggle = onToggle;
        this.enabled = enabled;
        this.onRetry = onRetry;
        this.onClose = onClose;
        this.flags = flags;
        this.flags2 = flags2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        r_2 composer = (r_2) composerArg;
        ((Integer) changedArg).intValue();
        // flags has bit 0 set before l_2.v, while flags2 goes through l_2.v unchanged; flags 0 and
        // flags2 0 give l_2.v(1) and l_2.v(0). changedArg is only unboxed and must be an Integer.
        LocationSettingsProvider.Content(this.activity, this.onBack, this.onStart, this.onEnd, this.onAdd, this.onRemove, this.onSave, this.onCancel, this.content, this.onDelete, this.onNameChanged, this.onRename, this.onMove, this.onToggle, this.enabled, this.onRetry, this.onClose, composer, l_2.v(this.flags | 1), l_2.v(this.flags2));
        return Unit.INSTANCE;
    }
}
