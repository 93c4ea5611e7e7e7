/*
 * Packs one of ten composable calls into a function of a composer and an Integer of change flags,
 * so it can be handed around as content and invoked later. The kind s, fixed at construction,
 * picks the branch in invoke. The field u is the receiver, v is the argument, and t is an int that
 * some branches use as a position and others fold into flags. Most branches only cast the stored
 * objects and forward the call. Kinds 0 and 7 read the incoming flags and call only V when S
 * rejects them. Kind 7 also builds two vector icons once and caches them in static fields.
 */
package androidx.compose.foundation.lazy.layout;

import androidx.compose.runtime.e2_2;
import androidx.compose.runtime.h;
import androidx.compose.runtime.l_2;
import androidx.compose.runtime.q_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import java.util.ArrayList;

import content.ContentLambda;
import graphics.ColorValues;
import graphics.SolidPaint;
import app.lazylist.LazyItemResult;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import material.DatePickerConfig;
import material.DatePickerParts;
import app.ui4.MaterialButtons;
import material.ModeSwitchAction;
import material.StringIds;
import modifier.UiModifier;
import path.PathCommands;
import state.ItemContentProvider;
import text.TextAppearance;
import app.multi.TransitionState;
import vector.LineToNode;
import vector.PathDefaults;
import vector.VectorIcon;
import vector.VectorIconBuilder;
import work.MaterialSupport;
import work.Month;

public final class c0_2 implements Function2 {
    // Selects which composable call this lambda forwards to.
    public final int s;
    /**
     * The object that receives the forwarded call, cast per kind: an e0_2, a single or array of
     * e2_2, a provider, a lambda, or the mode callback for kind 7.
     */
    public final Object u;
    /**
     * Passed as an index for kinds 0, 3 and 4. For kind 7 it selects the icon, where 0 picks the
     * edit icon. For the other kinds it is folded into the flag value passed on.
     */
    public final int t;
    /**
     * The second operand, cast per kind, such as an item key, a content lambda, a modifier or a
     * month.
     */
    public final Object v;

    /**
     * Fixes kind 0, so invoke composes item index of the given provider with the given key.
     */
    public c0_2(int index, e0_2 provider, Object argument) {
        this.s = 0;
        this.u = provider;
        this.t = index;
        this.v = argument;
    }

    /**
     * Branches on s; every branch returns Unit.INSTANCE whether or not it composed anything.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.s;
        int index = this.t;
        Object argument = this.v;
        Object receiver = this.u;
        switch (kind) {
            case 0: {
                e0_2 provider = (e0_2) receiver;
                r_2 composer = (r_2) composerArg;
                int changed = (Integer) changedArg;
                // Only a value of 2 in the two low bits makes active false. Changed 6 (binary 110)
                // gives 6 & 3 = 2, so S receives (0, false). Changed 1 gives 1 & 3 = 1, so S
                // receives (1, true).
                boolean active = (changed & 3) != 2;
                x_2 composerImpl = (x_2) composer;
                // When S returns true the item is composed through provider.e with flags 0;
                // otherwise only V is called.
                if (composerImpl.S(changed & 1, active)) {
                    provider.e(index, argument, composerImpl, 0);
                } else {
                    composerImpl.V();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                e2_2 providedValue = (e2_2) receiver;
                Function2 content = (Function2) argument;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                // Here t is not a position. It is OR'd with 1 before l_2.v, so t = 4 passes
                // l_2.v(5).
                l_2.a(providedValue, content, composer, l_2.v(index | 1));
                return Unit.INSTANCE;
            }
            case 2: {
                e2_2[] providedValues = (e2_2[]) receiver;
                Function2 content = (Function2) argument;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                l_2.b(providedValues, content, composer, l_2.v(index | 1));
                return Unit.INSTANCE;
            }
            case 3: {
                ItemContentProvider itemContentProvider = (ItemContentProvider) receiver;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                // Flags are fixed at l_2.v(1) and t is passed as the index, so the caller's flags
                // never reach composeItem.
                itemContentProvider.composeItem(index, argument, composer, l_2.v(1));
                return Unit.INSTANCE;
            }
            case 4: {
                LazyItemResult lazyItemResult = (LazyItemResult) receiver;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                // Same shape as kind 3: t is the index and the flags are fixed at l_2.v(1).
                lazyItemResult.composeEntry(index, argument, composer, l_2.v(1));
                return Unit.INSTANCE;
            }
            case 5: {
                ContentLambda content = (ContentLambda) receiver;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                // The 1 is OR'd onto l_2.v's result rather than its input. With t = 4 this passes
                // l_2.v(4) | 1 instead of l_2.v(5).
                content.invoke(argument, composer, l_2.v(index) | 1);
                return Unit.INSTANCE;
            }
            case 6: {
                TransitionState transitionState = (TransitionState) receiver;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                // t is OR'd with 1 before l_2.v, as in kinds 1 and 2.
                transitionState.render(argument, composer, l_2.v(index | 1));
                return Unit.INSTANCE;
            }
            case 7: {
                Function1 onModeChange = (Function1) receiver;
                UiModifier modifier = (UiModifier) argument;
                r_2 composer = (r_2) composerArg;
                int changed = (Integer) changedArg;
                boolean active = (changed & 3) != 2;
                // Same skip test as kind 0, with the low bit taken out separately for S.
                int forceFlag = changed & 1;
                x_2 composerImpl = (x_2) composer;
                if (composerImpl.S(forceFlag, active)) {
                    h empty = q_2.a;
                    // Index 0 shows the edit icon with the switch-to-input-mode label and builds
                    // ModeSwitchAction with 0. Any other index shows the date-range icon with the
                    // calendar-mode label and builds action 1.
                    if (index == 0) {
                        // Opens this branch with its own b0 key, matched by p(false) at the branch
                        // end; the other branch passes a different key.
                        composerImpl.b0(-101251783);
                        VectorIcon editIcon = MaterialSupport.editIcon;
                        // Built only while the static field is null, then stored back, so later
                        // compositions reuse the same VectorIcon.
                        if (editIcon == null) {
                            VectorIconBuilder builder = new VectorIconBuilder("Filled.Edit", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224);
                            EmptyList emptyPath = PathDefaults.emptyPath;
                            SolidPaint fill = new SolidPaint(ColorValues.defaultColor);
                            PathCommands path = new PathCommands(3);
                            path.moveTo(3.0f, 17.25f);
                            LineToNode line = new LineToNode(21.0f);
                            // addPath receives this node list; the LineToNode is appended to it
                            // directly rather than through a path method.
                            ArrayList nodes = path.nodes;
                            nodes.add(line);
                            path.horizontalBy(3.75f);
                            path.lineTo(17.81f, 9.94f);
                            path.lineBy(-3.75f, -3.75f);
                            path.lineTo(3.0f, 17.25f);
                            path.close();
                            path.moveTo(20.71f, 7.04f);
                            path.curveBy(0.39f, -0.39f, 0.39f, -1.02f, 0.0f, -1.41f);
                            path.lineBy(-2.34f, -2.34f);
                            path.curveBy(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f);
                            path.lineBy(-1.83f, 1.83f);
                            path.lineBy(3.75f, 3.75f);
                            path.lineBy(1.83f, -1.83f);
                            path.close();
                            VectorIconBuilder.addPath(builder, nodes, fill);
                            editIcon = builder.build();
                            MaterialSupport.editIcon = editIcon;
                        }
                        String description = MaterialSupport.getString(composerImpl, StringIds.m3c_date_picker_switch_to_input_mode);
                        // A new onClick is built and handed to l0 only when f(onModeChange)
                        // returns true or P returns q_2.a. Otherwise the object from P is reused
                        // as is.
                        boolean functionChanged = composerImpl.f(onModeChange);
                        Object onClick = composerImpl.P();
                        if (functionChanged || onClick == empty) {
                            onClick = new ModeSwitchAction(onModeChange, 0);
                            composerImpl.l0(onClick);
                        }
                        DatePickerParts.iconToggle((Function0) onClick, editIcon, description, modifier, false, composerImpl, 0, 16);
                        composerImpl.p(false);
                    } else {
                        composerImpl.b0(-100953904);
                        // Same lazy static caching as the edit icon, kept in its own field.
                        VectorIcon dateRangeIcon = MaterialSupport.dateRangeIcon;
                        if (dateRangeIcon == null) {
                            VectorIconBuilder builder = new VectorIconBuilder("Filled.DateRange", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224);
                            EmptyList emptyPath = PathDefaults.emptyPath;
                            SolidPaint fill = new SolidPaint(ColorValues.defaultColor);
                            PathCommands path = new PathCommands(3);
                            path.moveTo(9.0f, 11.0f);
                            path.lineTo(7.0f, 11.0f);
                            path.verticalBy(2.0f);
                            path.horizontalBy(2.0f);
                            path.verticalBy(-2.0f);
                            path.close();
                            path.moveTo(13.0f, 11.0f);
                            path.horizontalBy(-2.0f);
                            path.verticalBy(2.0f);
                            path.horizontalBy(2.0f);
                            path.verticalBy(-2.0f);
                            path.close();
                            path.moveTo(17.0f, 11.0f);
                            path.horizontalBy(-2.0f);
                            path.verticalBy(2.0f);
                            path.horizontalBy(2.0f);
                            path.verticalBy(-2.0f);
                            path.close();
                            path.moveTo(19.0f, 4.0f);
                            path.horizontalBy(-1.0f);
                            path.lineTo(18.0f, 2.0f);
                            path.horizontalBy(-2.0f);
                            path.verticalBy(2.0f);
                            path.lineTo(8.0f, 4.0f);
                            path.lineTo(8.0f, 2.0f);
                            path.lineTo(6.0f, 2.0f);
                            path.verticalBy(2.0f);
                            path.lineTo(5.0f, 4.0f);
                            path.curveBy(-1.11f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f);
                            path.lineTo(3.0f, 20.0f);
                            path.curveBy(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f);
                            path.horizontalBy(14.0f);
                            path.curveBy(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                            path.lineTo(21.0f, 6.0f);
                            path.curveBy(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                            path.close();
                            path.moveTo(19.0f, 20.0f);
                            path.lineTo(5.0f, 20.0f);
                            path.lineTo(5.0f, 9.0f);
                            path.horizontalBy(14.0f);
                            path.verticalBy(11.0f);
                            path.close();
                            VectorIconBuilder.addPath(builder, path.nodes, fill);
                            dateRangeIcon = builder.build();
                            MaterialSupport.dateRangeIcon = dateRangeIcon;
                        }
                        String description = MaterialSupport.getString(composerImpl, StringIds.m3c_date_picker_switch_to_calendar_mode);
                        boolean functionChanged = composerImpl.f(onModeChange);
                        Object onClick = composerImpl.P();
                        // Same rebuild rule as the edit branch, but with action number 1.
                        if (functionChanged || onClick == empty) {
                            onClick = new ModeSwitchAction(onModeChange, 1);
                            composerImpl.l0(onClick);
                        }
                        DatePickerParts.iconToggle((Function0) onClick, dateRangeIcon, description, modifier, false, composerImpl, 0, 16);
                        composerImpl.p(false);
                    }
                } else {
                    // S rejected the flags, so V is the only call on this path.
                    composerImpl.V();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                DatePickerConfig config = (DatePickerConfig) receiver;
                Month month = (Month) argument;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                // t again acts as flags and is OR'd with 1 before l_2.v.
                DatePickerParts.monthContent(config, month, composer, l_2.v(index | 1));
                return Unit.INSTANCE;
            }
            // Any kind other than 0 to 8 lands here, so u must be a TextAppearance and v a
            // ContentLambda or the casts throw.
            default: {
                TextAppearance appearance = (TextAppearance) receiver;
                ContentLambda content = (ContentLambda) argument;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).getClass();
                MaterialButtons.provide(appearance, content, composer, l_2.v(index | 1));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Fixes kind 7. The index picks the icon and action, and the modifier is applied to the
     * toggle.
     */
    public c0_2(int index, Function1 onModeChange, UiModifier modifier) {
        this.s = 7;
        this.t = index;
        this.u = onModeChange;
        this.v = modifier;
    }

    /**
     * Builds a lambda of the given kind with an e0_2 receiver. The kind is taken from the last
     * parameter.
     */
    public c0_2(e0_2 provider, int index, Object argument, int mask, int kind) {
        this.s = kind;
        this.u = provider;
        this.t = index;
        this.v = argument;
    }

    /**
     * General form: any receiver, and t holds whatever int the chosen kind expects, either a
     * position or flags.
     */
    public c0_2(Object receiver, int index, int kind, Object argument) {
        this.s = kind;
        this.u = receiver;
        this.v = argument;
        this.t = index;
    }
}
