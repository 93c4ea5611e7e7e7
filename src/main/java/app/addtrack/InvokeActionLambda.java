/*
 * Wraps a Function1 and an AddressSuggestion into a Function0 that, when invoked, calls the
 * function with that suggestion and returns Unit.
 */
package app.addtrack;

import app.routing.AddressSuggestion;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class InvokeActionLambda implements Function0 {
    // selects which branch of invoke() runs
    public final int classId;
    public final AddressSuggestion $event;
    public final Function1<AddressSuggestion, Unit> $onSelected;

    public InvokeActionLambda(Function1 function1, AddressSuggestion addressSuggestion, int classId) {
        this.classId = classId;
        this.$onSelected = function1;
        this.$event = addressSuggestion;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Both branches make the same call, so classId does not change what invoke() does.
        switch (this.classId) {
            case 0:
                this.$onSelected.invoke(this.$event);
                return Unit.INSTANCE;
            default:
                this.$onSelected.invoke(this.$event);
                return Unit.INSTANCE;
        }
    }
}
