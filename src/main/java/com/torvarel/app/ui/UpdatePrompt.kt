/*
 * The prompt of an available update: its version, then by the download's phase the Install
 * button (start the download, or Retry after a failure with the failure's text), the progress
 * with Cancel, or the installer's Install button once the package is ready.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.update.UpdateDownloadService
import com.torvarel.app.update.UpdateInfo
import com.torvarel.app.update.UpdatePhase
import com.torvarel.app.update.UpdateProgress

/** A forced [info] has no Later button and ignores back and outside taps. */
@Composable
internal fun UpdatePrompt(
    lang: AppLang,
    info: UpdateInfo,
    update: State<UpdateProgress>,
    showUpdatePrompt: MutableState<Boolean>,
    autoInstallAttempted: MutableState<Boolean>,
    installLaunched: MutableState<Boolean>,
) {
    val context = LocalContext.current
    // Reading the progress here means the dialog recomposes on each progress change.
    val p = update.value
    // VERIFYING is never set by the service, but it belongs to the running download.
    val running = p.phase == UpdatePhase.DOWNLOADING || p.phase == UpdatePhase.VERIFYING
    // Both the dismiss callback and the dialog properties are gated on force, so a forced update
    // can only be closed by installing.
    AlertDialog(
        onDismissRequest = { if (!info.force) showUpdatePrompt.value = false },
        properties = DialogProperties(dismissOnBackPress = !info.force, dismissOnClickOutside = !info.force),
        title = { Text(I18n.t(lang, "update_title"), fontSize = 16.sp, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                // Once the package is ready, the body text changes to the ready message; both take
                // the version.
                val body = if (p.phase == UpdatePhase.READY) "update_ready" else "update_body"
                Text(I18n.f(lang, body, info.version))
                if (running) {
                    Spacer(Modifier.height(12.dp))
                    Text(I18n.f(lang, "update_downloading", p.percent), color = Pal.text, fontSize = 13.sp)
                    Spacer(Modifier.height(6.dp))
                    // Percent is 0 to 100, so 42 shows as 0.42 of the bar.
                    LinearProgressIndicator(
                        progress = { p.percent / 100f }, modifier = Modifier.fillMaxWidth(),
                        color = Pal.teal, trackColor = Pal.line2,
                    )
                }
                // The failure text shows only when it is not empty; the button below then reads
                // Retry.
                if (p.phase == UpdatePhase.FAILED && p.error.isNotEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    Text(p.error, color = Pal.danger, fontSize = 13.sp)
                }
            }
        },
        confirmButton = {
            when {
                // Cancel asks the service to stop; the new phase comes back through update and
                // swaps the button.
                running -> TextButton(onClick = { UpdateDownloadService.cancel(context) }) {
                    Text(I18n.t(lang, "cancel"), color = Pal.teal, fontWeight = FontWeight.SemiBold)
                }
                // A ready package gets the installer's button, which updates autoInstallAttempted
                // and installLaunched.
                p.phase == UpdatePhase.READY ->
                    AppRootInstallButton(lang, update, context, autoInstallAttempted, installLaunched)
                else -> TextButton(onClick = { UpdateDownloadService.start(context, info) }) {
                    // The first download and a retry make the same start call; only the label
                    // differs.
                    val key = if (p.phase == UpdatePhase.FAILED) "retry" else "update_install"
                    Text(I18n.t(lang, key), color = Pal.teal, fontWeight = FontWeight.SemiBold)
                }
            }
        },
        dismissButton = {
            if (!info.force) TextButton(onClick = { showUpdatePrompt.value = false }) {
                // Later only hides the prompt and does not cancel a running download.
                Text(I18n.t(lang, "update_later"), color = Pal.muted)
            }
        },
        containerColor = Pal.panel,
        titleContentColor = Pal.text,
        textContentColor = Pal.muted,
    )
}
