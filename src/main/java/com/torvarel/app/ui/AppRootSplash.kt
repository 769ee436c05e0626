package com.torvarel.app.ui

import androidx.compose.runtime.MutableState
import com.torvarel.app.update.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private suspend fun AppRootSplash(
    showSplash: MutableState<Boolean>,
    updateScope: CoroutineScope,
    checkNote: MutableState<String?>,
    currentVersion: String,
    updateInfo: MutableState<UpdateInfo?>,
    showUpdatePrompt: MutableState<Boolean>,
) {
        // The update check starts only after this 1700 ms delay and after the splash is hidden, so
        // it never runs while the splash shows.
        delay(1700)
        showSplash.value = false
        checkUpdate(
            updateScope,
            checkNote,
            currentVersion,
            updateInfo,
            showUpdatePrompt,
            false,
        )
    }
