/*
 * Gates an export on the day status reported by the app state. Only the OK result continues to
 * proceedExport, which receives every export-related state and launcher unchanged. The other
 * results end the request here: they either raise the quota flag or send a message with no action,
 * so no export work starts and no other state is touched.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.export.Exporter
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.storage.HistoryTask

import kotlinx.coroutines.CoroutineScope

// Export entry: require an active day before proceeding. With no days left the quota
// notice is shown; pending payment and offline states only notify.
internal suspend fun requestExport(
    state: AppState,
    onNotify: (String, (() -> Unit)?) -> Unit,
    lang: AppLang,
    selected: List<ReviewDoc>,
    confirmExportCount: MutableState<Int?>,
    exportKind: MutableState<String?>,
    csvPreset: MutableState<String>,
    askLocation: MutableState<Boolean>,
    exportDir: MutableState<String?>,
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
    when (state.ensureDayActive()) {
        // Only the flag is set and no message goes out, so showing the quota notice is left to
        // whatever observes quotaBlocked.
        DayGate.NO_DAYS -> quotaBlocked.value = true
        // Pending payment and offline both end the request with a plain message and a null action
        // callback.
        DayGate.PENDING -> onNotify(I18n.t(lang, "msg_payment_pending"), null)
        DayGate.OFFLINE -> onNotify(I18n.t(lang, "msg_day_offline_blocked"), null)
        // Arguments are positional, and their order differs from this function's own parameters:
        // onNotify and lang follow confirmExportCount, and state and context come after exportDir.
        // Any change to either signature must be matched here.
        DayGate.OK ->
            proceedExport(
                selected,
                confirmExportCount,
                onNotify,
                lang,
                exportKind,
                csvPreset,
                askLocation,
                exportDir,
                state,
                context,
                storagePermission,
                quotaBlocked,
                onFullscreen,
                scope,
                exporting,
                exportTotal,
                exportDone,
                exportFailed,
                savedBatch,
                stage,
                engine,
                history,
                pendingProceed,
                pendingBatch,
                pickExportDir,
                confirmExport,
            )
    }
}
