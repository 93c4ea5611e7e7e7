/*
 * Compose content of a dialog whose two buttons both end in sendTextResult, which posts the text
 * (or null) to the hosting fragment's parent fragment manager and then dismisses that fragment.
 * The typed text lives only in remembered state inside the composable.
 */
package app.settings.ui

import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import com.synovia.mycartracks.R

/**
 * Content of TextInputDialogFragment: a text field starting with initialText. Save reports the
 * text under "result_text" to the fragment result resultKey, cancel reports null; both close the
 * dialog.
 */
@Composable
fun TextInputDialog(initialText: String, resultKey: String, fragment: DialogFragment) {
    // Without a key, remember reads initialText only on first composition, so a later different
    // initialText does not reset what the user typed.
    val text = remember { mutableStateOf(initialText) }
    Surface(shape = MaterialTheme.shapes.extraLarge) {
        Column(Modifier.fillMaxWidth().padding(24.dp)) {
            // Each edit is written back into text; without onValueChange the field would keep
            // showing initialText.
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier.fillMaxWidth()
            )
            Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.End) {
                // Null still puts "result_text" into the bundle, so a listener reading it gets
                // null, not a missing-key default.
                TextButton(onClick = { sendTextResult(fragment, resultKey, null) }) {
                    Text(stringResource(R.string.cancel))
                }
                // Sends text as it stands at the click, an empty string included.
                TextButton(onClick = { sendTextResult(fragment, resultKey, text.value) }) {
                    Text(stringResource(R.string.save))
                }
            }
        }
    }
}

/** A blank result key reports nothing; the dialog is closed either way. */
private fun sendTextResult(fragment: DialogFragment, resultKey: String, text: String?) {
    if (resultKey.isNotBlank()) {
        val result = Bundle()
        result.putString("result_text", text)
        // Only a listener set on the parent fragment manager under this same key receives the
        // bundle.
        fragment.parentFragmentManager.setFragmentResult(resultKey, result)
    }
    fragment.dismiss()
}
