/*
 * Captures every argument of a vertical grid call and replays it as a Function2 that Compose
 * invokes with a composer and a changed value. On each call the incoming changed value is unboxed
 * but not otherwise used, so it must be an Integer. The stored flags are converted through l_2.v,
 * and everything is passed on to GridComposable.verticalGrid. The same captured values are reused
 * on every invocation, so repeated calls render the same grid configuration.
 */
package app.lazylist;

import layoutspace.ContentPadding;
import layoutspace.HorizontalSpacing;
import layoutspace.VerticalSpacing;

import gridsupport.GridComposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import modifier.UiModifier;

import foundation.OverscrollSpec;

import gestures.ScrollBehavior;

public final class LazyListContentLambda implements Function2 {
    public final UiModifier itemProvider;
    public final AddTrackState state;
    public final ItemPlacementState measureScope;
    public final ContentPadding density;
    public final ScrollBehavior pinning;
    public final boolean reverse;
    public final OverscrollSpec overscroll;
    public final VerticalSpacing prefetch;
    public final HorizontalSpacing placement;
    public final Function1 onLayout;
    public final int changedFlags;
    public final int forceFlags;

    /**
     * Parameters are stored field by field and later passed to verticalGrid in this same order, so
     * a change to one signature must be matched in the other.
     */
    public LazyListContentLambda(
            UiModifier lazyLayoutItemProvider,
            AddTrackState state,
            ItemPlacementState measurePolicy,
            ContentPadding density,
            ScrollBehavior pinningDispatcher,
            boolean z2,
            OverscrollSpec overscroll,
            VerticalSpacing prefetchScheduler,
            HorizontalSpacing prefetchPolicy,
            Function1 onLayout,
            int changedFlags,
            int forceFlags) {
        this.itemProvider = lazyLayoutItemProvider;
        this.state = state;
        this.measureScope = measurePolicy;
        this.density = density;
        this.pinning = pinningDispatcher;
        this.reverse = z2;
        this.overscroll = overscroll;
        this.prefetch = prefetchScheduler;
        this.placement = prefetchPolicy;
        this.onLayout = onLayout;
        this.changedFlags = changedFlags;
        this.forceFlags = forceFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed1) {
        androidx.compose.runtime.r_2 composer_ = (androidx.compose.runtime.r_2) composer;
        ((Integer) changed1).intValue();
        // The lowest bit of changedFlags is forced on before conversion, while forceFlags is
        // converted as it stands. For example, changedFlags 6 becomes 7 before l_2.v sees it, and
        // changedFlags 7 is unchanged.
        int changedN = androidx.compose.runtime.l_2.v(changedFlags | 1);
        int changedN1 = androidx.compose.runtime.l_2.v(forceFlags);
        // The composer and the two converted flag values follow the ten captured arguments, in
        // that order.
        GridComposable.verticalGrid(
                this.itemProvider,
                this.state,
                this.measureScope,
                this.density,
                this.pinning,
                this.reverse,
                this.overscroll,
                this.prefetch,
                this.placement,
                this.onLayout,
                composer_,
                changedN,
                changedN1
        );
        // Unit fills Function2's Object result; the call matters only for what verticalGrid does
        // to the composition.
        return Unit.INSTANCE;
    }
}
