/*
 * Runs the builder action on itself during construction. Field initializers run before the
 * constructor body, so itemScope and the l1_2 list returned by j() already exist when the action
 * uses them.
 */
package app.lazylist;

import androidx.compose.foundation.lazy.layout.l1_2;

import callbacks.MergedFunction;

import kotlin.jvm.functions.Function1;

public final class LazyListBuilder extends androidx.compose.foundation.lazy.layout.m_2 {
    public static final MergedFunction defaultConfig
            = new MergedFunction(10, (byte) 0);

    public final BuilderScope itemScope = new BuilderScope(this);

    public final l1_2 lazyLayout = new l1_2();

    public LazyListBuilder(
            Function1 builderAction) {
        builderAction.invoke(this);
    }

    @Override
    public final l1_2 j() {
        return lazyLayout;
    }
}
