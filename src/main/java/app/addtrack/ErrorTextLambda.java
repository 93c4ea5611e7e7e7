/*
 * Draws one string resource as text, found by the stored id through StringResources with the
 * current composer. It skips drawing when the low change bits equal 2 and E() is true.
 */
package app.addtrack;

import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import resources.StringResources;

import app.ui4.t5_2;

public final class ErrorTextLambda implements Function2 {

    public final int textResId;

    public ErrorTextLambda(int textResId) {
        this.textResId = textResId;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        r_2 composer = (r_2) composerArg;
        if ((((Number) changedArg).intValue() & 3) == 2) {
            x_2 skippingComposer = (x_2) composer;
            if (skippingComposer.E()) {
                skippingComposer.V();
                return Unit.INSTANCE;
            }
        }
        // The id is resolved on every drawing that is not skipped, not once at construction.
        t5_2.b(StringResources.getString(composer, this.textResId), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
        return Unit.INSTANCE;
    }
}
