/*
 * Packs one of twelve composable calls into a function of a composer and an Integer of change
 * flags, for later invocation as content. The kind s, fixed at construction, picks the branch. The
 * fields v, t and w_3 hold up to three objects the call needs, and u holds an int. Every branch
 * casts the stored objects, drops the incoming flags' value and forwards the call. The branches
 * differ in how u becomes the flag argument. Typed constructors fix kinds 0, 7, 8 and 10, and a
 * general one takes the kind explicitly.
 */
package androidx.compose.foundation.lazy.layout;

import androidx.compose.runtime.d2_2;
import androidx.compose.runtime.l_2;
import androidx.compose.runtime.m1_2;
import androidx.compose.runtime.r_2;

import anchors.AnchorSet;
import containers.ContainerSpec;
import content.ContentLambda;
import holders.KeyedStateHolder;
import input.InputViews;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import layouts.BoxLayouts;
import material.DatePickerConfig;
import material.DatePickerParts;
import material.HostState;
import modifier.LayoutHint;
import modifier.UiModifier;
import overlays.OverlayLayouts;
import sheets.SheetModel;
import app.work.update.ResultDialogs;
import widgets.WidgetSpec;
import widgets.Widgets;
import work.MaterialSupport;

public final class d0_2 implements Function2 {
    // Selects which composable call this lambda forwards to.
    public final int s;
    /**
     * The receiver or first operand, cast per kind.
     */
    public final Object v;
    /**
     * The second operand, cast per kind.
     */
    public final Object t;
    /**
     * In kinds 0, 7 and 8 this is passed as an ordinary argument. In every other kind it is folded
     * into the flags, with 1 OR'd in before or after l_2.v.
     */
    public final int u;
    /**
     * The third operand, often the content lambda.
     */
    public final Object w_3;

    /**
     * Fixes kind 0 for an e0_2 receiver, with argument and extra forwarded to m_2.d.
     */
    public d0_2(e0_2 provider, Object argument, int flags, Object extra, int mask) {
        this.s = 0;
        this.v = provider;
        this.t = argument;
        this.u = flags;
        this.w_3 = extra;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.s) {
            case 0: {
                e0_2 provider = (e0_2) this.v;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                // Flags are fixed at l_2.v(1), and u travels as the third argument to m_2.d.
                int changed = l_2.v(1);
                m_2.d(provider, this.t, this.u, this.w_3, composer, changed);
                return Unit.INSTANCE;
            }
            case 1: {
                i1_2 holder = (i1_2) this.v;
                ContentLambda content = (ContentLambda) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                // u | 1 is applied before l_2.v, so u = 4 gives l_2.v(5).
                int changed = l_2.v(this.u | 1);
                holder.d(this.t, content, composer, changed);
                return Unit.INSTANCE;
            }
            case 2: {
                ContentLambda content = (ContentLambda) this.v;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                // Here 1 is OR'd onto l_2.v's result instead: u = 4 gives l_2.v(4) | 1.
                int changed = l_2.v(this.u) | 1;
                content.invoke(this.t, this.w_3, composer, changed);
                return Unit.INSTANCE;
            }
            case 3: {
                KeyedStateHolder stateHolder = (KeyedStateHolder) this.v;
                ContentLambda content = (ContentLambda) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                int changed = l_2.v(this.u | 1);
                stateHolder.provide(this.t, content, composer, changed);
                return Unit.INSTANCE;
            }
            case 4: {
                SheetModel sheetModel = (SheetModel) this.v;
                AnchorSet anchorSet = (AnchorSet) this.t;
                Function0 onDismiss = (Function0) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                OverlayLayouts.overlay(sheetModel, anchorSet, onDismiss, composer, l_2.v(this.u | 1));
                return Unit.INSTANCE;
            }
            case 5: {
                UiModifier modifier = (UiModifier) this.v;
                d2_2 state = (d2_2) this.t;
                ContentLambda content = (ContentLambda) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                ResultDialogs.resultDialog(modifier, state, content, composer, l_2.v(this.u | 1));
                return Unit.INSTANCE;
            }
            case 6: {
                ContainerSpec containerSpec = (ContainerSpec) this.v;
                LayoutHint layoutHint = (LayoutHint) this.t;
                ContentLambda content = (ContentLambda) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                BoxLayouts.box(containerSpec, layoutHint, content, composer, l_2.v(this.u | 1));
                return Unit.INSTANCE;
            }
            case 7: {
                UiModifier modifier = (UiModifier) this.v;
                Function1 onChange = (Function1) this.t;
                DatePickerConfig config = (DatePickerConfig) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                // The flags are a fixed l_2.v(7) independent of u, and u is the second argument to
                // modeContent.
                int changed = l_2.v(7);
                DatePickerParts.modeContent(modifier, this.u, onChange, config, composer, changed);
                return Unit.INSTANCE;
            }
            case 8: {
                UiModifier modifier = (UiModifier) this.v;
                WidgetSpec widgetSpec = (WidgetSpec) this.t;
                Function1 callback = (Function1) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                // Flags l_2.v(1) go fifth and u goes last, unlike the other kinds.
                Widgets.item(modifier, widgetSpec, callback, composer, l_2.v(1), this.u);
                return Unit.INSTANCE;
            }
            case 9: {
                WidgetSpec widgetSpec = (WidgetSpec) this.v;
                UiModifier modifier = (UiModifier) this.t;
                ContentLambda content = (ContentLambda) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                Widgets.frame(widgetSpec, modifier, content, composer, l_2.v(this.u | 1));
                return Unit.INSTANCE;
            }
            case 10: {
                HostState hostState = (HostState) this.v;
                m1_2 state = (m1_2) this.t;
                ContentLambda content = (ContentLambda) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                int changed = l_2.v(this.u | 1);
                MaterialSupport.hostContent(hostState, state, content, composer, changed);
                return Unit.INSTANCE;
            }
            // Any kind outside 0 to 10 reaches here, so v must be a String and t and w_3
            // functions, or the casts throw.
            default: {
                String text = (String) this.v;
                Function1 onValueChange = (Function1) this.t;
                Function0 onDone = (Function0) this.w_3;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                int changed = l_2.v(this.u | 1);
                InputViews.textField(text, onValueChange, onDone, composer, changed);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Parameter order differs from field order: extra becomes w_3 and flags becomes u.
     */
    public d0_2(Object receiver, Object argument, Object extra, int flags, int kind) {
        this.s = kind;
        this.v = receiver;
        this.t = argument;
        this.w_3 = extra;
        this.u = flags;
    }

    /**
     * Fixes kind 7; the int flags is stored in u and reaches modeContent as a plain argument.
     */
    public d0_2(UiModifier modifier, int flags, Function1 onChange, DatePickerConfig config, int mask) {
        this.s = 7;
        this.v = modifier;
        this.u = flags;
        this.t = onChange;
        this.w_3 = config;
    }

    /**
     * Fixes kind 8. The fifth parameter, not the fourth, becomes u.
     */
    public d0_2(UiModifier modifier, WidgetSpec widgetSpec, Function1 callback, int mask, int flags) {
        this.s = 8;
        this.v = modifier;
        this.t = widgetSpec;
        this.w_3 = callback;
        this.u = flags;
    }

    /**
     * Fixes kind 10 for MaterialSupport.hostContent.
     */
    public d0_2(HostState hostState, m1_2 state, ContentLambda content, int flags) {
        this.s = 10;
        this.v = hostState;
        this.t = state;
        this.w_3 = content;
        this.u = flags;
    }
}
