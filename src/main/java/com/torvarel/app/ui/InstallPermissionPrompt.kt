/*
 * The prompt shown when a downloaded update may not be installed yet: Allow (the system setting),
 * the website, or the installer straight away.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.update.UpdateInfo
import com.torvarel.app.update.UpdateProgress

/** Like the update prompt, it cannot be dismissed for a forced [info]. */
@Composable
internal fun InstallPermissionPrompt(
    lang: AppLang,
    info: UpdateInfo?,
    update: State<UpdateProgress>,
    showInstallPermission: MutableState<Boolean>,
    waitingPermission: MutableState<Boolean>,
    autoInstallAttempted: MutableState<Boolean>,
    installLaunched: MutableState<Boolean>,
) {
    val context = LocalContext.current
    val forced = info?.force == true
    AlertDialog(
        onDismissRequest = { if (!forced) showInstallPermission.value = false },
        properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = !forced),
        title = { Text(I18n.t(lang, "update_permission_title"), fontSize = 16.sp, fontWeight = FontWeight.Bold) },
        text = { Text(I18n.t(lang, "update_permission_body")) },
        // Three choices do not fit one row, so they stand in a column.
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                AppRootUnknownSourcesButton(lang, context, waitingPermission)
                AppRootUpdateInstallButton(lang, info, context, showInstallPermission)
                AppRootInstallButton(lang, update, context, autoInstallAttempted, installLaunched)
            }
        },
        containerColor = Pal.panel,
        titleContentColor = Pal.text,
        textContentColor = Pal.muted,
    )
}
