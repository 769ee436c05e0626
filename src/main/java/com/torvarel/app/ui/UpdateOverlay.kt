/*
 * The update prompts.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.update.UpdateInfo
import com.torvarel.app.update.UpdateProgress

@Composable
internal fun UpdateOverlay(
    lang: MutableState<AppLang>,
    updateInfo: MutableState<UpdateInfo?>,
    showUpdatePrompt: MutableState<Boolean>,
    update: State<UpdateProgress>,
    openInstall: MutableState<Boolean>,
    autoInstallAttempted: MutableState<Boolean>,
    installAfterPermission: MutableState<Boolean>,
    showInstallPermission: MutableState<Boolean>,
    installLaunched: MutableState<Boolean>,
    waitingPermission: MutableState<Boolean>,
    appResumed: MutableState<Boolean>,
) {
}
