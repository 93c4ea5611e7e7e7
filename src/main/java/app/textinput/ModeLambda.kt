/*
 * Maps one argument to a result by a fixed index. Several indices ignore the argument and return
 * Unit, while 4 to 9 turn a text selection snapshot into a delete command around the cursor. The
 * rest build an oriented offset, save a text field state, query text-processing activities, notify
 * global listeners, or convert between float, dimension and packed size forms. Each branch casts
 * the argument to its own type, so the caller must pair the index with the matching argument.
 */
package app.textinput

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.l_2
import app.multi.Dimension
import app.multi.Size2f
import app.layout.Orientation
import app.registry.ComposeCallbacks
import app.notifications.GlobalListeners
import app.notifications.SaveableMutableState
import app.textediting.DeleteSurroundingTextCommand
import app.lambdas.TextFieldValue
import app.textselection.TextSelectionSnapshot
import app.units.FloatSize
import app.units.PackedSize

/**
 * index is fixed at construction, so one instance always runs the same branch.
 */
class ModeLambda(val index: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (index) {
            0 -> Unit
            1 -> Unit
            2 -> Unit
            3 -> Unit
            4 -> {
                val snapshot = p1 as TextSelectionSnapshot
                val text = snapshot.annotatedText.text
                // The cursor is the low 32 bits of the packed selection; the delete branches never
                // read the high half.
                val start = (snapshot.selection and 0xFFFFFFFFL).toInt()
                val clamped = if (start > 0) {
                    // Without a break iterator, the previous code point is used. With one, the
                    // boundary before start - 1 is tried first, and the previous code point is the
                    // fallback when that returns a negative value.
                    val iterator = TextSegmentFinder.breakIterator()
                    if (iterator == null) {
                        if (start > 0) Character.offsetByCodePoints(text, start, -1) else -1
                    } else {
                        val previousBoundary = iterator.precedingBoundary(start - 1, text)

                        when {
                            previousBoundary >= 0 -> previousBoundary
                            start > 0 -> Character.offsetByCodePoints(text, start, -1)
                            else -> -1
                        }
                    }
                } else {
                    -1
                }
                // Deletes cursor minus boundary chars before the cursor: for example, cursor 5 and
                // boundary 3 delete 2 chars before and none after; -1 means nothing to delete and
                // yields null.
                if (clamped != -1) {
                    DeleteSurroundingTextCommand((snapshot.selection and 0xFFFFFFFFL).toInt() - clamped, 0)
                } else {
                    null
                }
            }
            5 -> {
                val snapshot = p1 as TextSelectionSnapshot
                val text = snapshot.annotatedText.text
                val selection = (snapshot.selection and 0xFFFFFFFFL).toInt()
                // -1 means there is no break after the cursor, so no command is built; otherwise
                // the chars up to the break are deleted after the cursor.
                val newCursor = TextSegmentFinder.findFollowingBreak(selection, text)
                if (newCursor != -1) {
                    DeleteSurroundingTextCommand(0, newCursor - (snapshot.selection and 0xFFFFFFFFL).toInt())
                } else {
                    null
                }
            }
            6 -> {
                val snapshot = p1 as TextSelectionSnapshot
                // Branches 6 to 9 share one shape: a null boundary yields null, a boundary before
                // the cursor deletes backwards, and one after it deletes forwards; which boundary
                // is found depends on the snapshot method called.
                val preceding = snapshot.findPreviousBoundary()
                if (preceding != null) {
                    DeleteSurroundingTextCommand((snapshot.selection and 0xFFFFFFFFL).toInt() - preceding.toInt(), 0)
                } else {
                    null
                }
            }
            7 -> {
                val snapshot = p1 as TextSelectionSnapshot
                val next = snapshot.findNextBoundary()
                if (next != null) {
                    DeleteSurroundingTextCommand(0, next.toInt() - (snapshot.selection and 0xFFFFFFFFL).toInt())
                } else {
                    null
                }
            }
            8 -> {
                val snapshot = p1 as TextSelectionSnapshot
                val preceding = snapshot.findPreviousWordBoundary()
                if (preceding != null) {
                    DeleteSurroundingTextCommand((snapshot.selection and 0xFFFFFFFFL).toInt() - preceding.toInt(), 0)
                } else {
                    null
                }
            }
            9 -> {
                val snapshot = p1 as TextSelectionSnapshot
                val next = snapshot.findNextWordBoundary()
                if (next != null) {
                    DeleteSurroundingTextCommand(0, next.toInt() - (snapshot.selection and 0xFFFFFFFFL).toInt())
                } else {
                    null
                }
            }
            10 -> {
                val values = p1 as List<*>
                // values holds the Float offset at index 0 and a Boolean at index 1, where true
                // selects Vertical.
                OrientedOffset(
                    if (values[1] as Boolean) Orientation.Vertical else Orientation.Horizontal,
                    values[0] as Float
                )
            }
            11 -> {
                val saver = TextFieldValue.stateSaver
                require(p1 is SaveableMutableState<*>)
                // A null state value saves as null; otherwise the TextFieldValue saver converts
                // it, and the result is passed with the state's policy to l_2.m.
                val saved = if (p1.value != null) {
                    @Suppress("UNCHECKED_CAST")
                    (saver.save as (Any) -> Any?).invoke(p1.value!!)
                } else {
                    null
                }
                @Suppress("UNCHECKED_CAST")
                l_2.m(saved, p1.policy() as SnapshotMutationPolicy<Any?>)
            }
            12 -> ComposeCallbacks(p1 as Map<*, *>)
            13 -> p1
            14 -> {
                val context = p1 as Context
                val intent = Intent()
                    .setAction(
                        Intent.ACTION_PROCESS_TEXT
                    )
                    .setType("text/plain")
                // Lists activities that accept ACTION_PROCESS_TEXT for plain text. It keeps those
                // in this app's own package, and from other packages only exported ones whose
                // required permission is absent or granted.
                context.packageManager.queryIntentActivities(
                    intent, 0
                ).filter { list ->
                    if (context.packageName != list.activityInfo.packageName) {
                        val exported = list.activityInfo.exported
                        if (exported) {
                            val permission = list.activityInfo.permission
                            if (permission == null || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                                true
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    } else {
                        true
                    }
                }
            }
            15 -> {
                // Listeners run in list order, each with the same argument, while the global lock
                // is held, so a slow listener delays anyone else waiting on that lock.
                synchronized(GlobalListeners.lock) {
                    val listeners = GlobalListeners.listeners
                    for (i in 0 until listeners.size) {
                        @Suppress("UNCHECKED_CAST")
                        (listeners[i] as (Any?) -> Any?).invoke(p1)
                    }
                }
                Unit
            }
            16 -> Unit
            17 -> Unit
            18 -> Unit
            19 -> Unit
            20 -> p1
            21 -> Unit
            22 -> {
                (p1 as () -> Any?).invoke()
                Unit
            }
            23 -> Dimension(p1 as Float)
            24 -> Dimension((p1 as Int).toFloat())
            25 -> (p1 as Dimension).value.toInt()
            26 -> Dimension((p1 as FloatSize).value)
            27 -> FloatSize((p1 as Dimension).value)
            28 -> {
                // The high 32 bits hold the width's float bits and the low 32 the height's; the
                // else branch packs the same way, so the two conversions round-trip.
                val packed = (p1 as PackedSize).packedValue
                Size2f(
                    Float.fromBits((packed shr 32).toInt()),
                    Float.fromBits((packed and 0xFFFFFFFFL).toInt())
                )
            }
            else -> {
                val size = p1 as Size2f
                // Masking the height bits stops sign extension of a negative bit pattern from
                // overwriting the width half.
                val width = (size.width.toRawBits().toLong() shl 32) or
                        (size.height.toRawBits().toLong() and 0xFFFFFFFFL)
                PackedSize(width)
            }
        }
    }
}
