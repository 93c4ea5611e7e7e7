/*
 * Starts a coroutine from a two-argument suspending block. It builds a continuation for the block
 * from the receiver and completion, intercepts it, and resumes it with Unit through a cancellable
 * dispatch. If any of that startup throws, the completion is resumed with the failure and the
 * exception is then rethrown to the caller.
 */
package app.coroutine;

import coroutines.ScopedContinuation;
import coroutines.threadcontext.Dispatch;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineStarter {
    public static final void startCoroutine(
            Function2 startCoroutine, ScopedContinuation receiver, ScopedContinuation completion) {
        try {
            Continuation completionStripCH = IntrinsicsKt.intercepted(IntrinsicsKt.a(receiver, completion, startCoroutine));
            int sidx = Result.s;
            Dispatch.resumeCancellable(Unit.INSTANCE, completionStripCH);
        } catch (Throwable e) {
            // error in prologue, resume with the error
            int sidx = Result.s;
            completion.resumeWith(ResultKt.createFailure(e));
            throw e;
        }
    }
}
