/*
 * The EXPORT_FORMAT stage: the six export kinds, the CSV preset, the save location setting, the
 * pages the export uses, and "export now" with its Day Pass gate, confirmation, folder picker,
 * storage permission, progress, quota notice and failure result.
 */
package com.torvarel.app.ui

import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.I18n
import com.torvarel.app.storage.LocalStats
import kotlinx.coroutines.launch

/** [tab] is where the quota notice's "view plans" sends the user (1, the Activate tab). */
@Composable
internal fun ExportFormatScreen(cs: ConvertState, tab: MutableState<Int>) {
    val lang = cs.lang.value
    val context = cs.context
    val scope = rememberCoroutineScope()
    val chosen = cs.docs.value.filter { it.id in cs.exportIds.value }
    val pages = chosen.sumOf { it.pages }
    // CSV until the user picks another kind.
    val kind = cs.exportKind.value ?: "csv"
    DisposableEffect(Unit) {
        cs.onFullscreen(true)
        FullscreenReset(cs.onFullscreen)
    }
    // Denied or not, the export goes on: Exporter saves into the app's own folder without it.
    val storagePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        val go = cs.pendingProceed.value
        cs.pendingProceed.value = null
        go?.invoke()
    }
    // One picker for both uses: an export waiting for its folder (pendingBatch, when asked each
    // time) and the "choose folder" setting, which keeps the folder as the default.
    val pickExportDir = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val go = cs.pendingBatch.value
        cs.pendingBatch.value = null
        if (uri != null) {
            context.contentResolver.takePersistableUriPermission(
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The waiting export reads exportDir as it starts; a folder asked for one export does
            // not become the default shown afterwards.
            val default = cs.exportDir.value
            cs.exportDir.value = uri.toString()
            if (go == null) LocalStats.setExportDir(context, uri.toString())
            else {
                go()
                cs.exportDir.value = default
            }
        }
    }
    val back = { if (!cs.exporting.value) cs.stage.value = Stage.EXPORT_PICK }
    BackHandler(onBack = back)

    Column(Modifier.fillMaxSize().background(Pal.Bg)) {
        ScreenHeader(I18n.t(lang, "export_format_title"), back)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Text(I18n.f(lang, "export_batch_meta", chosen.size, pages), color = Pal.muted, fontSize = 11.5.sp,
                modifier = Modifier.padding(vertical = 6.dp))
            listOf("csv", "xlsx", "qbo", "qfx", "qif", "ofx").chunked(2).forEach { pair ->
                Row(Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    pair.forEach { k ->
                        val on = k == kind
                        Column(
                            Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                                .background(if (on) Pal.teal.copy(alpha = 0.08f) else Pal.tile)
                                .border(1.dp, if (on) Pal.teal else Pal.line, RoundedCornerShape(12.dp))
                                .selectable(on, role = Role.RadioButton) { cs.exportKind.value = k }
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                        ) {
                            Text(k.uppercase(), color = if (on) Pal.teal else Pal.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(I18n.t(lang, "fmt_${k}_desc"), color = Pal.muted, fontSize = 9.5.sp, lineHeight = 13.sp, minLines = 2)
                        }
                    }
                }
            }
            if (kind == "csv") {
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(I18n.t(lang, "csv_preset"), color = Pal.muted, fontSize = 11.5.sp)
                    Spacer(Modifier.weight(1f))
                    Text(
                        I18n.t(lang, "preset_standard"), color = Pal.teal, fontSize = 10.5.sp, fontWeight = FontWeight.Medium,
                        modifier = Modifier.clip(RoundedCornerShape(50)).border(1.dp, Pal.teal.copy(alpha = 0.6f), RoundedCornerShape(50))
                            .clickable { cs.csvPreset.value = "standard" }.padding(horizontal = 10.dp, vertical = 4.dp),
                    )
                }
            }
            Text(I18n.t(lang, "save_location"), color = Pal.faint, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
            // A picked folder shows as its path within its volume, e.g. "Documents/Statements".
            val folder = cs.exportDir.value?.let { dir ->
                DocumentsContract.getTreeDocumentId(Uri.parse(dir)).let { id -> id.substringAfter(':').ifEmpty { id } }
            } ?: I18n.t(lang, "save_location_default")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(folder, color = Pal.text, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f))
                OutlineButton(I18n.t(lang, "save_location_pick"), Modifier.height(34.dp)) { pickExportDir.launch(null) }
            }
            Row(
                Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(10.dp))
                    .toggleable(cs.askLocation.value, role = Role.Checkbox) {
                        cs.askLocation.value = it
                        LocalStats.setAskSaveLocation(context, it)
                    }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CheckMark(cs.askLocation.value)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(I18n.t(lang, "export_ask_location"), color = Pal.text, fontSize = 12.sp)
                    Text(I18n.t(lang, "export_ask_location_desc"), color = Pal.faint, fontSize = 10.sp)
                }
            }
            when (cs.appState.billing) {
                Billing.LEGACY -> I18n.f(lang, "export_quota_hint", pages, cs.appState.capacity())
                Billing.DAY -> I18n.t(lang, "export_quota_unlimited")
                Billing.NONE -> null
            }?.let { Text(it, color = Pal.muted, fontSize = 11.sp, modifier = Modifier.padding(vertical = 10.dp)) }
        }
        Column(Modifier.padding(12.dp)) {
            if (cs.exporting.value) {
                val total = cs.exportTotal.value.coerceAtLeast(1)
                Text(I18n.f(lang, "exporting_meta", (cs.exportDone.value + 1).coerceAtMost(total), total),
                    color = Pal.muted, fontSize = 11.5.sp, modifier = Modifier.padding(bottom = 8.dp))
                LinearProgressIndicator(
                    progress = { cs.exportDone.value / total.toFloat() }, color = Pal.teal, trackColor = Pal.line,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                AccentButton(I18n.t(lang, "export_now")) {
                    cs.exportKind.value = kind
                    scope.launch {
                        requestExport(cs.appState, cs.notify, lang, chosen, cs.confirmExportCount, cs.exportKind, cs.csvPreset,
                            cs.askLocation, cs.exportDir, context, storagePermission, cs.quotaBlocked, cs.onFullscreen, scope,
                            cs.exporting, cs.exportTotal, cs.exportDone, cs.exportFailed, cs.savedBatch, cs.stage, cs.engine,
                            cs.history, cs.pendingProceed, cs.pendingBatch, pickExportDir, cs.confirmExport)
                    }
                }
            }
        }
    }

    cs.confirmExportCount.value?.let { count ->
        val done = {
            cs.confirmExportCount.value = null
            cs.confirmExport.value = null
        }
        ConfirmDialog(
            I18n.t(lang, "export_confirm_title"), I18n.f(lang, "export_confirm_body", count),
            I18n.t(lang, "export_continue"), I18n.t(lang, "cancel"),
            onConfirm = {
                val go = cs.confirmExport.value
                done()
                go?.invoke()
            },
            onDismiss = done,
        )
    }
    if (cs.quotaBlocked.value) {
        // A licence that ran out of pages blocks too (proceedExport); it has its own texts.
        val legacy = cs.appState.billing == Billing.LEGACY
        ConfirmDialog(
            I18n.t(lang, if (legacy) "quota_empty_title" else "quota_day_empty_title"),
            I18n.t(lang, if (legacy) "quota_empty" else "quota_day_empty"),
            I18n.t(lang, "view_plans"), I18n.t(lang, "cancel"),
            onConfirm = {
                cs.quotaBlocked.value = false
                AppEvents.focusCheckout.value = true
                tab.value = 1
            },
            onDismiss = { cs.quotaBlocked.value = false },
        )
    }
    ExportResultDialog(cs)
}
