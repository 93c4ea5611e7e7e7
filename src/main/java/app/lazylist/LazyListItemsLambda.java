/*
 * Captures the arguments of a grid layout call and replays them as a Function2 that Compose
 * invokes with a composer and a changed value. The incoming changed value is unboxed and must be
 * an Integer, but it does not affect the call. The update flags come from a fixed constant
 * converted through l_2.v, not from any constructor argument. Each invocation forwards the ten
 * captured values, the composer and those flags to GridLayoutComposable.layout and returns Unit.
 */
package app.lazylist;

import layoutspace.ContentPadding;
import layoutspace.HorizontalSpacing;
import layoutspace.VerticalSpacing;

import gridui.GridLayoutComposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import modifier.UiModifier;

import foundation.OverscrollSpec;

import gestures.ScrollBehavior;

public final class LazyListItemsLambda implements Function2 {
    public final ItemProviderHandle itemProvider;
    public final UiModifier measureScope;
    public final AddTrackState state;
    public final ContentPadding density;
    public final VerticalSpacing pinning;
    public final HorizontalSpacing prefetch;
    public final ScrollBehavior overscroll;
    public final boolean reverse;
    public final OverscrollSpec placement;
    public final Function1 onLayout;

    public LazyListItemsLambda(
            ItemProviderHandle lazyLayoutItemProvider,
            UiModifier measurePolicy,
            AddTrackState state,
            ContentPadding density,
            VerticalSpacing pinningDispatcher,
            HorizontalSpacing prefetchPolicy,
            ScrollBehavior overscroll, boolean reverseLayout,
            OverscrollSpec orientation,
            Function1 onLayout,
            int changed) {
        this.itemProvider = lazyLayoutItemProvider;
        this.measureScope = measurePolicy;
        this.state = state;
        this.density = density;
        this.pinning = pinningDispatcher;
        this.prefetch = prefetchPolicy;
        this.overscroll = overscroll;
        this.reverse = reverseLayout;
        this.placement = orientation;
        this.onLayout = onLayout;
    }


    @Override
    public final Object invoke(Object composer, Object changed2) {
        androidx.compose.runtime.r_2 composer_ = (androidx.compose.runtime.r_2) composer;
        ((Integer) changed2).intValue();
        // The same constant is converted on every call, so the flags passed to layout vary neither
        // with the composer's changed value nor with how this object was built.
        int changed1 = androidx.compose.runtime.l_2.v(1769473);
        // Arguments follow constructor order, then the composer and the converted flags.
        GridLayoutComposable.layout(
                this.itemProvider,
                this.measureScope,
                this.state,
                this.density,
                this.pinning,
                this.prefetch,
                this.overscroll,
                this.reverse,
                this.placement,
                this.onLayout,
                composer_,
                changed1
        );
        return Unit.INSTANCE;
    }
}
