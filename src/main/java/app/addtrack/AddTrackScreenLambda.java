/*
 * Implements a two-argument drawing function whose branch is set by kind. Kind 0 builds the
 * add-track screen from the activity's state and fifteen handlers and passes them to
 * LocationSettingsProvider.Content. Kind 1 wraps a new kind-0 instance and hands it to
 * MapCameraFactory.create. Any other kind shows the target string through t5_2.b. Each branch
 * first tests the low two bits of the change argument and can return early without drawing.
 */
package app.addtrack;

import androidx.compose.runtime.k3_2;
import androidx.compose.runtime.q_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;
import androidx.compose.runtime.z_2;

import com.synovia.mycartracks.ui.activity.AddTrackActivity;

import app.extension.LocationSettingsProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import mapcamera.MapCameraFactory;

import app.ui4.t5_2;

/**
 * Captures one target and a kind at construction; the target type must match the kind, or the
 * casts in invoke throw ClassCastException. ComposeContentLambda creates kind 2 with a String, and
 * the kind-1 branch creates kind 0 with the activity.
 */
public final class AddTrackScreenLambda implements Function2 {

    /**
     * Kinds 0 and 1 expect an AddTrackActivity as the target; any other value expects a String.
     */
    public final int kind;
    public final Object activity;

    public AddTrackScreenLambda(Object activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Always returns Unit.INSTANCE. changedArg must be a Number and composerArg an x_2, because
     * every branch casts them.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Object target = this.activity;
        switch (kind) {
            case 0:
                r_2 composer = (r_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                AddTrackActivity addTrackActivity = (AddTrackActivity) target;
                // When the low two bits equal 2 (for example changed = 6, and 6 & 3 = 2) and E()
                // returns true, V() is called and nothing below runs. Any other bit pattern, or
                // E() returning false, goes on to draw.
                if ((changed & 3) == 2) {
                    x_2 skippingComposer = (x_2) composer;
                    if (skippingComposer.E()) {
                        skippingComposer.V();
                        return Unit.INSTANCE;
                    }
                }
                int defaultFlag = AddTrackActivity.DEFAULT_FLAG;
                AddTrackUiState state = addTrackActivity.getState();
                x_2 composerImpl = (x_2) composer;
                // Each handler block below has the same shape: b0 with the same key, h on the
                // activity, then P() for the stored object. A new handler is built and stored with
                // l0 only when h is true or P() returned q_2.a; otherwise the object from P() is
                // reused. p(false) closes the block.
                composerImpl.b0(5004770);
                boolean changedBack = composerImpl.h(addTrackActivity);
                Object rememberedBack = composerImpl.P();
                if (changedBack || rememberedBack == q_2.a) {
                    // The Function0 handlers use AddTrackActions indices 0 to 7, each once: 0 is
                    // the back handler and 1 to 7 follow in argument order.
                    rememberedBack = new AddTrackActions(addTrackActivity, 0);
                    composerImpl.l0(rememberedBack);
                }
                Function0 onBack = (Function0) rememberedBack;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedStart = composerImpl.h(addTrackActivity);
                Object rememberedStart = composerImpl.P();
                if (changedStart || rememberedStart == q_2.a) {
                    // The Function1 handlers use AddTrackStateActions indices 2, 3, 4 and 5 for
                    // the next four, then 0 and 1 for onSave and onCancel.
                    rememberedStart = new AddTrackStateActions(addTrackActivity, 2);
                    composerImpl.l0(rememberedStart);
                }
                Function1 onStart = (Function1) rememberedStart;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedEnd = composerImpl.h(addTrackActivity);
                Object rememberedEnd = composerImpl.P();
                if (changedEnd || rememberedEnd == q_2.a) {
                    rememberedEnd = new AddTrackStateActions(addTrackActivity, 3);
                    composerImpl.l0(rememberedEnd);
                }
                Function1 onEnd = (Function1) rememberedEnd;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedAdd = composerImpl.h(addTrackActivity);
                Object rememberedAdd = composerImpl.P();
                if (changedAdd || rememberedAdd == q_2.a) {
                    rememberedAdd = new AddTrackStateActions(addTrackActivity, 4);
                    composerImpl.l0(rememberedAdd);
                }
                Function1 onAdd = (Function1) rememberedAdd;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedRemove = composerImpl.h(addTrackActivity);
                Object rememberedRemove = composerImpl.P();
                if (changedRemove || rememberedRemove == q_2.a) {
                    rememberedRemove = new AddTrackStateActions(addTrackActivity, 5);
                    composerImpl.l0(rememberedRemove);
                }
                Function1 onRemove = (Function1) rememberedRemove;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedSave = composerImpl.h(addTrackActivity);
                Object rememberedSave = composerImpl.P();
                if (changedSave || rememberedSave == q_2.a) {
                    rememberedSave = new AddTrackStateActions(addTrackActivity, 0);
                    composerImpl.l0(rememberedSave);
                }
                Function1 onSave = (Function1) rememberedSave;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedCancel = composerImpl.h(addTrackActivity);
                Object rememberedCancel = composerImpl.P();
                if (changedCancel || rememberedCancel == q_2.a) {
                    rememberedCancel = new AddTrackStateActions(addTrackActivity, 1);
                    composerImpl.l0(rememberedCancel);
                }
                Function1 onCancel = (Function1) rememberedCancel;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedContent = composerImpl.h(addTrackActivity);
                Object rememberedContent = composerImpl.P();
                if (changedContent || rememberedContent == q_2.a) {
                    // This is the only handler of another type: a z_2 built with the activity and
                    // 17, used as a Function2.
                    rememberedContent = new z_2(addTrackActivity, 17);
                    composerImpl.l0(rememberedContent);
                }
                Function2 content = (Function2) rememberedContent;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedDelete = composerImpl.h(addTrackActivity);
                Object rememberedDelete = composerImpl.P();
                if (changedDelete || rememberedDelete == q_2.a) {
                    rememberedDelete = new AddTrackActions(addTrackActivity, 1);
                    composerImpl.l0(rememberedDelete);
                }
                Function0 onDelete = (Function0) rememberedDelete;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedName = composerImpl.h(addTrackActivity);
                Object rememberedName = composerImpl.P();
                if (changedName || rememberedName == q_2.a) {
                    rememberedName = new AddTrackActions(addTrackActivity, 2);
                    composerImpl.l0(rememberedName);
                }
                Function0 onNameChanged = (Function0) rememberedName;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedRename = composerImpl.h(addTrackActivity);
                Object rememberedRename = composerImpl.P();
                if (changedRename || rememberedRename == q_2.a) {
                    rememberedRename = new AddTrackActions(addTrackActivity, 3);
                    composerImpl.l0(rememberedRename);
                }
                Function0 onRename = (Function0) rememberedRename;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedMove = composerImpl.h(addTrackActivity);
                Object rememberedMove = composerImpl.P();
                if (changedMove || rememberedMove == q_2.a) {
                    rememberedMove = new AddTrackActions(addTrackActivity, 4);
                    composerImpl.l0(rememberedMove);
                }
                Function0 onMove = (Function0) rememberedMove;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedToggle = composerImpl.h(addTrackActivity);
                Object rememberedToggle = composerImpl.P();
                if (changedToggle || rememberedToggle == q_2.a) {
                    rememberedToggle = new AddTrackActions(addTrackActivity, 5);
                    composerImpl.l0(rememberedToggle);
                }
                Function0 onToggle = (Function0) rememberedToggle;
                composerImpl.p(false);
                // The current Boolean in activity.loadingState is read through k3_2.getValue on
                // each drawing, not stored. A non-Boolean value makes the cast throw.
                boolean enabled = ((Boolean) ((k3_2) addTrackActivity.loadingState).getValue()).booleanValue();
                composerImpl.b0(5004770);
                boolean changedRetry = composerImpl.h(addTrackActivity);
                Object rememberedRetry = composerImpl.P();
                if (changedRetry || rememberedRetry == q_2.a) {
                    rememberedRetry = new AddTrackActions(addTrackActivity, 6);
                    composerImpl.l0(rememberedRetry);
                }
                Function0 onRetry = (Function0) rememberedRetry;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean changedClose = composerImpl.h(addTrackActivity);
                Object rememberedClose = composerImpl.P();
                if (changedClose || rememberedClose == q_2.a) {
                    rememberedClose = new AddTrackActions(addTrackActivity, 7);
                    composerImpl.l0(rememberedClose);
                }
                Function0 onClose = (Function0) rememberedClose;
                composerImpl.p(false);
                // Arguments are positional, and Function0 and Function1 handlers sit side by side,
                // so this order must match Content exactly. WorkHoursScreenLambda replays the same
                // list in the same order.
                LocationSettingsProvider.Content(state, onBack, onStart, onEnd, onAdd, onRemove, onSave, onCancel, content, onDelete, onNameChanged, onRename, onMove, onToggle, enabled, onRetry, onClose, composerImpl, 0, 0);
                return Unit.INSTANCE;
            // Kind 1 draws nothing itself. It builds a kind-0 instance around the same activity,
            // wraps it with f1.l_2.c under a fixed key, and passes that with 6 to
            // MapCameraFactory.create.
            case 1:
                r_2 themeComposer = (r_2) composerArg;
                if ((3 & ((Number) changedArg).intValue()) == 2) {
                    x_2 skippingThemeComposer = (x_2) themeComposer;
                    if (skippingThemeComposer.E()) {
                        skippingThemeComposer.V();
                        return Unit.INSTANCE;
                    }
                }
                MapCameraFactory.create(f1.l_2.c(-774513603, new AddTrackScreenLambda((AddTrackActivity) target, 0), themeComposer), themeComposer, 6);
                return Unit.INSTANCE;
            // Used for kind 2 from ComposeContentLambda. The target is the text, and every other
            // argument of t5_2.b is zero, null or false apart from the fixed trailing values.
            default:
                r_2 textComposer = (r_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2) {
                    x_2 skippingTextComposer = (x_2) textComposer;
                    if (skippingTextComposer.E()) {
                        skippingTextComposer.V();
                        return Unit.INSTANCE;
                    }
                }
                t5_2.b((String) target, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, textComposer, 0, 0, 262142);
                return Unit.INSTANCE;
        }
    }
}
