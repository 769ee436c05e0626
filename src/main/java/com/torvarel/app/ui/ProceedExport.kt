/*
 * Runs an export that passed the day gate: asks to confirm when unverified issue rows remain,
 * checks the licence's pages, asks for a folder or for the storage permission where needed, and
 * then starts runBatchExport in the given scope.
 */
package com.torvarel.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.export.Exporter
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.storage.HistoryTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each step that needs the user stores the rest of the export in a state ([confirmExport],
 * [pendingBatch] for the folder picker, [pendingProceed] for the permission), which the screen
 * invokes when the user answers.
 */
internal fun proceedExport(
    selected: List<ReviewDoc>,
    confirmExportCount: MutableState<Int?>,
    onNotify: (String, (() -> Unit)?) -> Unit,
    lang: AppLang,
    exportKind: MutableState<String?>,
    csvPreset: MutableState<String>,
    askLocation: MutableState<Boolean>,
    exportDir: MutableState<String?>,
    state: AppState,
    context: Context,
    storagePermission: ManagedActivityResultLauncher<String, Boolean>,
    quotaBlocked: MutableState<Boolean>,
    onFullscreen: (Boolean) -> Unit,
    scope: CoroutineScope,
    exporting: MutableState<Boolean>,
    exportTotal: MutableState<Int>,
    exportDone: MutableState<Int>,
    exportFailed: MutableState<Int>,
    savedBatch: MutableState<List<Exporter.Saved>>,
    stage: MutableState<Stage>,
    engine: PdfEngine,
    history: MutableState<List<HistoryTask>>,
    pendingProceed: MutableState<(() -> Unit)?>,
    pendingBatch: MutableState<(() -> Unit)?>,
    pickExportDir: ManagedActivityResultLauncher<Uri?, Uri?>,
    confirmExport: MutableState<(() -> Unit)?>,
) {
    val kind = exportKind.value ?: return
    if (selected.isEmpty()) {
        onNotify(I18n.t(lang, "export_pick_none"), null)
        return
    }
    // A licence pays for exports by page, so the selection must fit in what is left.
    if (state.billing == Billing.LEGACY && state.capacity() < selected.sumOf { it.pages }) {
        quotaBlocked.value = true
        return
    }
    val batch: (String?) -> Unit = { dir ->
        exporting.value = true
        exportTotal.value = selected.size
        exportDone.value = 0
        exportFailed.value = 0
        savedBatch.value = emptyList()
        onFullscreen(true)
        scope.launch {
            runBatchExport(kind, selected, context, state, engine, csvPreset.value, dir,
                savedBatch, exportFailed, exportDone, history, exporting, stage)
        }
    }
    val save: () -> Unit = {
        when {
            // The picked folder arrives through exportDir, which the picker's result sets.
            askLocation.value -> {
                pendingBatch.value = { batch(exportDir.value) }
                pickExportDir.launch(null)
            }
            exportDir.value != null -> batch(exportDir.value)
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED -> {
                pendingProceed.value = { batch(null) }
                storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            else -> batch(null)
        }
    }
    val unverified = selected.sumOf { it.pending }
    if (unverified > 0) {
        confirmExportCount.value = unverified
        confirmExport.value = save
    } else {
        save()
    }
}
