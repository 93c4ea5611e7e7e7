package app.multi

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** String resources read during composition, so they follow the current locale. */
object StringResources {
    @Composable
    fun get(id: Int): String = stringResource(id)
}
