package worker.state

fun AddTrackState.reportCount(count: Int) = applyCount(count)

/**
 * If changeCount rejects the new value with IllegalArgumentException, the count stays unchanged.
 * The same holds for decrement.
 */
suspend fun AddTrackState.incrementCount() {
    try {
        changeCount(countState.current() + 1)
    } catch (ignored: IllegalArgumentException) {
        // Requests the state rejects are ignored.
    }
}

suspend fun AddTrackState.decrementCount() {
    try {
        changeCount(countState.current() - 1)
    } catch (ignored: IllegalArgumentException) {
        // Requests the state rejects are ignored.
    }
}
