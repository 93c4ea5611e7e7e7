/*
 * Hosts the Compose TextInputDialog inside a plain platform Dialog. It passes the dialog the
 * initial text and result key read from the fragment arguments, along with the fragment itself.
 */
package app.settings.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import com.synovia.mycartracks.R

class TextInputDialogFragment : DialogFragment() {
    companion object {
        /**
         * Arguments must be set before the dialog is created, because requireArguments throws when
         * there are none. A missing key becomes an empty string instead.
         */
        const val ARG_INITIAL_TEXT = "argInitialText"
        const val ARG_RESULT_KEY = "argResultKey"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return Dialog(context, R.style.ThemeOverlay_Material3_Dialog_Alert).apply {
            // With a transparent window background, all visible framing comes from the composed
            // content.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Resize mode lets the window shrink when the keyboard opens, keeping the field in
            // view.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            val initialText = requireArguments().getString(ARG_INITIAL_TEXT) ?: ""
            val resultKey = requireArguments().getString(ARG_RESULT_KEY) ?: ""
            val composeView = ComposeView(requireContext()).apply {
                // The composition is disposed when the view tree's lifecycle is destroyed, not on
                // detach.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    TextInputDialog(initialText, resultKey, this@TextInputDialogFragment)
                }
            }
            setContentView(composeView)
        }
    }
}
