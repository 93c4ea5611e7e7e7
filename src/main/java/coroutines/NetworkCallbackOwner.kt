package coroutines

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

public class NetworkCallbackOwner(context: CoroutineContext, val thread: Thread, val eventLoop: EventLoop) : ErrorUpdate(context, true) {
    // Wakes the waiting thread when completion happens on another thread.
    override fun onCompleted(o: Any?) {
        // Completion on the waiting thread needs no wake-up, since that thread is not parked.
        if (Thread.currentThread() != thread) {
            LockSupport.unpark(thread)
        }
    }
}
