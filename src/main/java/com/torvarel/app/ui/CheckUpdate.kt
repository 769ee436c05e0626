/*
 * Runs the update check off the main thread and turns its result into the prompt or a note.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState
import com.torvarel.app.update.UpdateCheckResult
import com.torvarel.app.update.UpdateChecker
import com.torvarel.app.update.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An available update fills [updateInfo] and shows the prompt. A [manual] check also leaves an
 * I18n key in [checkNote] for "up to date" or "failed"; the silent check after the splash does not.
 */
internal fun checkUpdate(
    scope: CoroutineScope,
    checkNote: MutableState<String?>,
    currentVersion: String,
    updateInfo: MutableState<UpdateInfo?>,
    showUpdatePrompt: MutableState<Boolean>,
    manual: Boolean,
) {
    scope.launch {
        if (manual) checkNote.value = null
        when (val r = withContext(Dispatchers.IO) { UpdateChecker.checkDetailed(currentVersion) }) {
            is UpdateCheckResult.Available -> {
                updateInfo.value = r.info
                showUpdatePrompt.value = true
            }
            UpdateCheckResult.UpToDate -> if (manual) checkNote.value = "update_latest"
            UpdateCheckResult.Failed -> if (manual) checkNote.value = "update_failed"
        }
    }
}
