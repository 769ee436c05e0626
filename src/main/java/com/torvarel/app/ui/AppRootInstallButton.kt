/*
 * The Install button of the install-permission prompt and of a downloaded update's prompt: opens
 * the package installer for the downloaded package, or marks the update FAILED when none opens.
 */
package com.torvarel.app.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.update.UpdatePhase
import com.torvarel.app.update.UpdateProgress
import com.torvarel.app.update.UpdateState
import java.io.File

@Composable
internal fun AppRootInstallButton(
    lang: AppLang,
    update: State<UpdateProgress>,
    context: Context,
    autoInstallAttempted: MutableState<Boolean>,
    installLaunched: MutableState<Boolean>,
) {
        TextButton(onClick = {
            if (update.value.apkPath.isNotEmpty()) {
                // Both flags are set before installApk runs, so they already hold while the
                // installer launches.
                autoInstallAttempted.value = true
                installLaunched.value = true
                val launched = installApk(context, File(update.value.apkPath))
                // On failure only installLaunched is reset; autoInstallAttempted stays true, and
                // the phase becomes FAILED while the other progress fields are kept.
                if (!launched) {
                    installLaunched.value = false
                    UpdateState.set(
                        update.value.copy(
                            phase = UpdatePhase.FAILED,
                            error = "Unable to open the installer.",
                        )
                    )
                }
            }
        }) { Text(I18n.t(lang, "update_install"), color = Pal.teal, fontWeight = FontWeight.SemiBold) }
    }
