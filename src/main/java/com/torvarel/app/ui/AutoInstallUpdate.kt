/*
 * Opens the installer for a downloaded update at most once. This happens only when the update is
 * READY with an APK path and the app has resumed. Without install permission it sets flags to
 * prompt for permission and install afterwards, and leaves autoInstallAttempted false so a later
 * call can proceed. If the installer cannot open, the update is marked FAILED.
 */
package com.torvarel.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torvarel.app.update.UpdatePhase
import com.torvarel.app.update.UpdateProgress
import com.torvarel.app.update.UpdateState
import java.io.File

internal suspend fun autoInstallUpdate(
    context: Context,
    update: State<UpdateProgress>,
    autoInstallAttempted: MutableState<Boolean>,
    appResumed: MutableState<Boolean>,
    installAfterPermission: MutableState<Boolean>,
    showInstallPermission: MutableState<Boolean>,
    installLaunched: MutableState<Boolean>,
) {
    if ((update.value.phase == UpdatePhase.READY) && (update.value.apkPath.isNotEmpty()) && !(autoInstallAttempted.value) && appResumed.value) {
        if (!(canInstall(context))) {
            installAfterPermission.value = true
            showInstallPermission.value = true
        } else {
            // This is set before launching, so a later call never reopens the installer, even
            // after a failure.
            autoInstallAttempted.value = true
            installLaunched.value = true
            val opened = installApk(context, File(update.value.apkPath))
            if (!(opened)) {
                installLaunched.value = false
                UpdateState.set(update.value.copy(phase = UpdatePhase.FAILED, error = "Unable to open the installer."))
            }
        }
    }
}
