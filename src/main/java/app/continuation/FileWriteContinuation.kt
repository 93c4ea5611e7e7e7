/*
 * Stores the suspended state of DataStoreFile.writeFile: its step label, last result, file and
 * both output streams. On each resume it re-enters writeFile with itself. The suppressions let it
 * extend the stdlib-internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package app.continuation

import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FileWriteContinuation(val owner: DataStoreFile, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Result<Any?> = Result.success(null)
    var caller: DataStoreFile? = null
    var file: File? = null
    var tempStream: FileOutputStream? = null

    var outputStream: FileOutputStream? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label but keeps the low bits, so label 1 becomes Integer.MIN_VALUE
        // or 1.
        label = label or Integer.MIN_VALUE
        return owner.writeFile(null, this)
    }
}
