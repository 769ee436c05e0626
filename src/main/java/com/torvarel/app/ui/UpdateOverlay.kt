/*
 * The update prompts over the app: the install-permission prompt when it is asked for, else the
 * prompt of an available update. Also what brings the install back: the return from the
 * permission setting and the update notification's install request.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.update.UpdateInfo
import com.torvarel.app.update.UpdatePhase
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
    val context = LocalContext.current
    // Back from the settings screen with the permission granted. AppRoot's autoInstallUpdate runs
    // on the same resume; whichever runs second finds the install attempted and does nothing.
    LaunchedEffect(appResumed.value) {
        if (appResumed.value && waitingPermission.value && canInstall(context)) {
            waitingPermission.value = false
            showInstallPermission.value = false
            if (installAfterPermission.value) {
                installAfterPermission.value = false
                autoInstallUpdate(context, update, autoInstallAttempted, appResumed, installAfterPermission,
                    showInstallPermission, installLaunched)
            }
        }
    }
    // The installer is open, so the permission prompt has done its part.
    LaunchedEffect(installLaunched.value) {
        if (installLaunched.value) showInstallPermission.value = false
    }
    // The notification's install request shows the prompt of the ready package again; its Install
    // button opens the installer even after the automatic attempt was spent.
    LaunchedEffect(openInstall.value, update.value.phase) {
        if (openInstall.value && update.value.phase == UpdatePhase.READY) {
            openInstall.value = false
            showUpdatePrompt.value = true
        }
    }
    val info = updateInfo.value
    if (showInstallPermission.value) {
        InstallPermissionPrompt(lang.value, info, update, showInstallPermission, waitingPermission,
            autoInstallAttempted, installLaunched)
    } else if (showUpdatePrompt.value && info != null) {
        UpdatePrompt(lang.value, info, update, showUpdatePrompt, autoInstallAttempted, installLaunched)
    }
}
