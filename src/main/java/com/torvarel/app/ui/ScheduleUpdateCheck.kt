/*
 * Waits 1.7 seconds and hides the splash. It then starts an update check in updateScope, passing
 * along the note, info and prompt states.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState
import com.torvarel.app.update.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun scheduleUpdateCheck(
    showSplash: MutableState<Boolean>,
    updateScope: CoroutineScope,
    checkNote: MutableState<String?>,
    currentVersion: String,
    updateInfo: MutableState<UpdateInfo?>,
    showUpdatePrompt: MutableState<Boolean>,
) {
    delay(1700L)
    showSplash.value = false
    checkUpdate(updateScope, checkNote, currentVersion, updateInfo, showUpdatePrompt, false)
}
