/*
 * Shows a message in the app's snackbar, replacing the one on screen.
 */
package com.torvarel.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.torvarel.app.i18n.AppLang
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The message is already in [lang]'s language; the snackbar offers no action. */
internal fun notifyUser(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    @Suppress("UNUSED_PARAMETER") lang: MutableState<AppLang>,
    message: String,
) {
    scope.launch {
        snackbarHostState.currentSnackbarData?.dismiss()
        snackbarHostState.showSnackbar(message)
    }
}
