/*
 * Routes one argument into a held MutableState by a fixed index. Most branches store the argument,
 * a screen position or a text value into the state. Others treat the state's value as a function
 * to call, or as text to copy into a suggestion field.
 */
package app.textinput

import androidx.compose.runtime.MutableState
import app.coordinates.LayoutCoordinates
import app.geometry.Offset
import app.semantics.SuggestionField
import app.semantics.SuggestionKey
import app.text.StringChecks
import app.lambdas.TextFieldValue

class MutableStateUpdater(
    val otherState: MutableState<Any?>,
    val index: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (index) {
            0 -> {
                val offset = p1 as Offset
                @Suppress("UNCHECKED_CAST")
                (otherState.value as (Any?) -> Any?).invoke(offset)
                return Unit
            }
            1 -> {
                otherState.value = p1 as LayoutCoordinates
                return Unit
            }
            2 -> {
                otherState.value = p1 as LayoutCoordinates
                return Unit
            }
            3 -> {
                otherState.value = p1 as LayoutCoordinates
                return Unit
            }
            4 -> {
                val field = p1 as SuggestionField
                // Blank text leaves the field unset; non-blank text is read as a String and set
                // under SuggestionKey.TEXT.
                if (!StringChecks.isBlank(otherState.value as CharSequence)) {
                    val value = otherState.value as String
                    field.set(SuggestionKey.TEXT, value)
                }
                return Unit
            }
            5 -> {
                otherState.value = p1 as LayoutCoordinates
                return Unit
            }
            6 -> {
                // Converts local offset 0L to screen coordinates and stores the result as an
                // Offset.
                val position = (p1 as LayoutCoordinates).localToScreen_MK_Hz9U(0L)
                otherState.value = Offset(position)
                return Unit
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                return ((otherState.value as (Float) -> Any?).invoke(p1 as Float) as Number).toFloat()
            }
            else -> {
                otherState.value = p1 as TextFieldValue
                return Unit
            }
        }
    }
}
