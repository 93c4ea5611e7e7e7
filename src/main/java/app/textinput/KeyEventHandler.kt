/*
 * Dispatches one callable to one of several unrelated behaviours chosen by index, each casting the
 * bound receiver and the argument to its own types. Branch 0 turns a key event into either a
 * committed character or a keymap edit on an input state. Branch 1 starts a coroutine for a
 * pointer position when a process value is found, and branch 2 forwards a function to a registry
 * callback. Branch 3 tells observers which of their tables were invalidated, and branch 4
 * activates a view controller or launches tasks for its entries and clears them. Any other index
 * reports a throwable.
 */
package app.textinput

import android.view.KeyCharacterMap
import android.view.KeyEvent
import app.collections.ListHelpers
import xh.CoroutineLauncher
import app.coroutines.ErrorSink
import app.geometry.Offset
import app.interaction.ViewEntry
import app.invalidation.CallbackEntry
import app.invalidation.CallbackRegistry
import app.keycommands.EntryAction
import app.keyinput.KeyEventUtils
import app.keyinput.KeyEventWrapper
import app.keys.KeyRegistry
import app.lists.ListAccess
import app.nodes.ModifierLocalReader
import app.process.ProcessData
import app.process.ProcessKey
import app.support.PositionCallback
import app.support.SupportSession
import app.textediting.CommitTextCommand
import app.lambdas.TextFieldValue
import app.textlayout.TextRange
import app.textselection.TextSelectionSnapshot
import app.view.ViewController
import app.view.ViewTask
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref

/**
 * index picks the branch in invoke; the other constructor arguments go straight to
 * FunctionReferenceImpl, whose receiver is the object each branch casts and works on.
 */
class KeyEventHandler(
    param: Int,
    v: Any?,
    cls: Class<*>,
    name: String,
    sig: String,
    flags: Int,
    val index: Int
) : FunctionReferenceImpl(param, v, cls, name, sig, flags),
    Function1<Any?, Any?> {
    /**
     * Returns a Boolean for index 0, meaning whether the key event was consumed, and Unit for
     * every other index; a receiver or argument of the wrong type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (index) {
            0 -> {
                val originalEvent = (p1 as KeyEventWrapper).event
                val this0 = this.receiver as InputState
                val pendingText = this0.pending
                val focused = this0.focused
                // Only key-down events whose code point is not an ISO control character can
                // produce a character; releases and control keys yield null and fall through to
                // the keymap check.
                val charCode =
                    if (originalEvent.action != KeyEvent.ACTION_DOWN || Character.isISOControl(originalEvent.unicodeChar)) {
                        null
                    } else {
                        val state = this0.deadKeyState
                        val unicode = originalEvent.unicodeChar
                        // the high bit marks a dead (combining) key that waits for the next character
                        if (unicode and Int.MIN_VALUE != 0) {
                            // The dead key is stored with the marker bit cleared and nothing is
                            // typed yet; the next key-down reads it back and combines with it.
                            state.deadKey = unicode and Int.MAX_VALUE
                            null
                        } else {
                            val deadKey = state.deadKey
                            val unicodeChar = unicode

                            if (deadKey != null) {
                                // The stored dead key is used once: it is cleared before
                                // combining, so the key after that is typed plainly.
                                state.deadKey = null
                                val combined = KeyCharacterMap.getDeadChar(deadKey, unicodeChar)
                                // getDeadChar returns 0 when the pair has no composed form, in
                                // which case the typed character is used on its own and the dead
                                // key is dropped.
                                if (combined != 0) {
                                    combined
                                } else {
                                    unicodeChar
                                }
                            } else unicodeChar
                        }

                    }
                // appendCodePoint writes a supplementary code point such as 0x1F600 as two chars,
                // so the command always carries the whole character.
                val textEditEvent: CommitTextCommand? = charCode
                    ?.let { charCode ->
                        buildString { appendCodePoint(charCode) }
                    }
                    ?.let { CommitTextCommand(it, 1) }
                val consumed = when {
                    textEditEvent != null -> {
                        // A character is consumed only while focused; after the commit, the
                        // pending snapshot's text is reset to null.
                        if (focused) {
                            this0.commit(ListHelpers.listOfOne(textEditEvent))
                            pendingText.text = null
                            true
                        } else {
                            false
                        }

                    }
                    // Only events that KeyEventUtils.type reports as 2 are looked up in the
                    // keymap; every other event returns false.
                    KeyEventUtils.type(originalEvent) == 2 -> {
                        val entry1 = this0.keymap.find(originalEvent)
                        // A matching entry runs unless it is repeatable and the field is
                        // unfocused, so repeatable entries need focus while the rest run
                        // regardless of focus.
                        if (
                            entry1 != null
                            &&
                            (!entry1.repeatable
                                    || focused)
                        ) {
                            // Starts as true and is handed to EntryAction; whatever value it holds
                            // after the action runs is what this branch returns.
                            val anyConsumed = Ref.BooleanRef()
                            anyConsumed.element = true

                            val entryAction = EntryAction(
                                entry1,
                                this0,
                                anyConsumed,
                                4
                            )

                            val initialValue = this0.value

                            // The snapshot starts from the current value, annotated text, editor
                            // selection and pending text, and is read back after the action runs.
                            val updatedSnapshot = TextSelectionSnapshot(
                                initialValue,
                                this0.annotatedText,
                                this0.editor.selection(),
                                pendingText
                            )
                            entryAction.invoke(updatedSnapshot)

                            // onChange fires only when the selection range or the annotated text
                            // differs from the starting value, so an action that edits nothing
                            // sends no update.
                            if (
                                !TextRange.rangesEqual(
                                    updatedSnapshot.selection,
                                    initialValue.selection
                                )
                                || updatedSnapshot.annotatedText != initialValue.annotatedText
                            ) {

                                this0.onChange.invoke(
                                    TextFieldValue.copyWithDefaults(
                                        initialValue,
                                        updatedSnapshot.annotatedText,
                                        updatedSnapshot.selection,
                                        4
                                    )
                                )

                            }

                            // The IME session, when there is one, is flagged after every keymap
                            // action, including one that changed nothing.
                            this0.imeSession?.let { it.pendingFlush = true }
                            anyConsumed.element
                        } else {
                            false
                        }
                    }
                    else -> {
                        false
                    }
                }
                return consumed
            }
            1 -> {
                val offset = (p1 as Offset).packed
                val session = this.receiver as SupportSession
                // Without a ProcessData stored under ProcessKey, the position is ignored and no
                // coroutine starts.
                val processData = ModifierLocalReader.read(session, ProcessKey.key) as ProcessData?
                if (processData != null) {
                    val callback = PositionCallback(session, offset)
                    CoroutineLauncher.launch(
                        session.coroutineScope(),
                        null,
                        null,
                        NodeRequestCoroutine(session, offset, processData, callback, null),
                        3
                    )
                }
                return Unit
            }
            2 -> {
                val function = p1 as Function1<*, *>
                (this.receiver as KeyRegistry).callback.invoke(function)
                return Unit
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val invalidatedIds = p1 as Set<Int>
                val registry = this.receiver as CallbackRegistry
                // Only the copy of the observer values is taken under the lock; observers are
                // called after it is released.
                val lock = registry.lock
                lock.lock()
                val entries: List<CallbackEntry>
                try {
                    @Suppress("UNCHECKED_CAST")
                    entries = ListAccess.toList(registry.observerMap.values) as List<CallbackEntry>
                } finally {
                    lock.unlock()
                }
                for (entry in entries) {
                    val ids = entry.tableIds
                    // The names reported depend on the entry: none for no ids, the prebuilt
                    // singleTableSet for one id, otherwise the name at each position whose id was
                    // invalidated. Example: ids [3, 7, 9], names [a, b, c] and invalidated {7, 9}
                    // give {b, c}.
                    val changed: Set<String> = when (ids.size) {
                        0 -> emptySet()
                        1 -> if (invalidatedIds.contains(ids[0])) entry.singleTableSet else emptySet()
                        else -> buildSet {
                            // nameIndex follows the position in ids, so tableNames must line up
                            // with tableIds entry for entry.
                            var nameIndex = 0
                            for (id in ids) {
                                if (invalidatedIds.contains(id)) {
                                    add(entry.tableNames[nameIndex])
                                }
                                nameIndex++
                            }
                        }
                    }
                    // Entries with no invalidated id are skipped, so an observer only hears about
                    // its own tables.
                    if (changed.isNotEmpty()) {
                        entry.observer.onInvalidated(changed)
                    }
                }
                return Unit
            }
            4 -> {
                val enabled = p1 as Boolean
                val controller = this.receiver as ViewController
                val entries = controller.entries
                // true activates the controller. false launches a ViewTask in mode 0 for each
                // occupied entry and one in mode 1 for the pending entry, but only when an
                // interaction source is set; both are then cleared either way.
                if (enabled) {
                    controller.activate()
                } else {
                    if (controller.interactionSource != null) {
                        val elements = entries.elements
                        val metadata = entries.metadata
                        // Groups 0 through metadata.size - 2 are scanned; an array shorter than
                        // two skips the loop entirely.
                        val lastIndex = metadata.size - 2
                        if (lastIndex >= 0) {
                            var i = 0
                            while (true) {
                                var slot = metadata[i]
                                // skip groups that hold no occupied slot
                                if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                    // Every group but the last has 8 slots and the last has 7: for
                                    // i < lastIndex, (i - lastIndex).inv() is non-negative and
                                    // shifts to 0, while for i == lastIndex, 0.inv() is -1 and
                                    // shifts to 1.
                                    val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
                                    for (j in 0 until slotCount) {
                                        // Each slot is one byte of the group word, lowest byte
                                        // first; a byte below 0x80 marks an occupied slot, whose
                                        // element sits at group * 8 + slot.
                                        if ((slot and 0xffL) < 0x80L) {
                                            val entry = elements[(i shl 3) + j] as ViewEntry
                                            CoroutineLauncher.launch(
                                                controller.coroutineScope(),
                                                null,
                                                null,
                                                ViewTask(controller, entry, null, 0),
                                                3
                                            )
                                        }
                                        slot = slot shr 8
                                    }
                                    // Only the last group has a count other than 8, so a short
                                    // count ends the scan.
                                    if (slotCount != 8) {
                                        break
                                    }
                                }
                                if (i == lastIndex) {
                                    break
                                }
                                i++
                            }
                        }
                        val pending = controller.pendingEntry
                        if (pending != null) {
                            CoroutineLauncher.launch(
                                controller.coroutineScope(),
                                null,
                                null,
                                ViewTask(controller, pending, null, 1),
                                3
                            )
                        }
                    }
                    // Clearing happens even when no interaction source is set, so after disabling,
                    // the controller holds no entries and no pending entry.
                    entries.clear()
                    controller.pendingEntry = null
                }
                return Unit
            }
            else -> {
                (this.receiver as ErrorSink).handleError(p1 as Throwable)
                return Unit
            }
        }
    }
}
