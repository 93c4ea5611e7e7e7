/*
 * Holds a shared empty grid layout result and a composition helper for grid state. defaultState is
 * built once when the class loads. It uses an empty measure result, no visible items, vertical
 * orientation, default density and a scope over the empty coroutine context. rememberLazyListState
 * caches a factory lambda in the composition and rebuilds it when the composer reports a change.
 * It passes that lambda with AddTrackState.SAVER to rememberSaveable and returns the result cast
 * to AddTrackState.
 */
package app.lazylist;

import callbacks.MergedLambda;

import coroutines.Scopes;
import coroutines.threadcontext.ContextBoundScope;

import defaults.DefaultDensity;

import kotlin.collections.EmptyList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import gestures.Orientation;

import saveable.SaveableRemember;

import saving.StateSaver;

import statefactory.StateFactoryLambda;

import unit.DensityScale;

public abstract class LazyListStates {
    public static final GridLayoutResult defaultState;

    static {
        EmptyMeasureResult emptyMeasureResult = new EmptyMeasureResult();
        EmptyList emptyList = EmptyList.INSTANCE;
        Orientation vertical = Orientation.Vertical;

        // Default density
        DensityScale density = DefaultDensity.get();
        ContextBoundScope context = Scopes.scopeOf(
                EmptyCoroutineContext.INSTANCE);
        defaultState = new GridLayoutResult(
                null,
                0,
                false,
                0.0F,
                emptyMeasureResult,
                0.0F,
                false,
                context,
                density,
                0,
                new MergedLambda(17),
                new MergedLambda(18),
                emptyList,
                0,
                0,
                0,
                vertical,
                0,
                0
        );

    }

    public static final AddTrackState rememberLazyListState(
            int initialFirstVisibleItemIndex,
            androidx.compose.runtime.r_2 composer,
            int type) {
        // When bit 1 of type is set, the supplied index is replaced by 0. For example, type 1 with
        // index 5 starts at 0, while type 0 keeps 5.
        if ((type & 1) != 0) {
            initialFirstVisibleItemIndex = 0;
        }

        Object[] inputs = {};
        StateSaver saver = AddTrackState.SAVER;
        boolean changedIndex = ((androidx.compose.runtime.x_2) composer).d(initialFirstVisibleItemIndex);
        boolean changed = changedIndex | ((androidx.compose.runtime.x_2) composer).d(0);
        androidx.compose.runtime.x_2 composerImpl = (androidx.compose.runtime.x_2) composer;
        Object rememberedValue = composerImpl.P();
        // The factory is rebuilt when either composer check reports a change or the remembered
        // value is q_2.a. The new lambda is stored with l0 so later compositions reuse it.
        if (changed || rememberedValue == androidx.compose.runtime.q_2.a) {
            rememberedValue = new StateFactoryLambda(initialFirstVisibleItemIndex, 1);
            composerImpl.l0(rememberedValue);
        }

        return (AddTrackState) SaveableRemember.rememberSaveable(
                inputs, saver,
                (Function0) rememberedValue,
                composerImpl, 0
        );
    }
}
