/*
 * The Convert tab's state: the stage, the picked files and their parse queue, the parsed
 * documents and their proofreading, and the export in progress. One instance lives as long as
 * AppRoot; its screens and the functions they call read and write these states.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.export.Exporter
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.storage.DraftMeta
import com.torvarel.app.storage.HistoryTask
import com.torvarel.app.storage.LocalStats
import com.torvarel.app.storage.StatementStore
import kotlinx.coroutines.Job

/**
 * [notify] shows a message in the snackbar (the callers pass no action); [onFullscreen] hides
 * the tab bar while proofreading and exporting.
 */
internal class ConvertState(
    val context: Context,
    val appState: AppState,
    val engine: PdfEngine,
    val lang: MutableState<AppLang>,
    val notify: (String, (() -> Unit)?) -> Unit,
    val onFullscreen: (Boolean) -> Unit,
) {
    val stage = mutableStateOf(Stage.HOME)

    // Picking and parsing
    val picked = mutableStateOf<List<PickedFile>>(emptyList())
    val confirmParsing = mutableStateOf(false)
    val parseQueue = mutableStateOf<List<ParseFileState>>(emptyList())
    val parseIndex = mutableStateOf(0)
    val cancelParse = mutableStateOf(false)
    val parseJob = mutableStateOf<Job?>(null)
    val parseToken = mutableStateOf(0)
    val taskNo = mutableStateOf(0)
    val taskAt = mutableStateOf(0L)
    val cameBackFromReview = mutableStateOf(false)

    // Documents, history and drafts
    val docs = mutableStateOf<List<ReviewDoc>>(emptyList())
    val docSources = mutableStateOf<Map<Long, Uri>>(emptyMap())
    val history = mutableStateOf<List<HistoryTask>>(LocalStats.tasks(context))
    val drafts = mutableStateOf<Map<Long, DraftMeta>>(StatementStore.draftMetas(context))

    // Proofreading and compare
    val activeId = mutableStateOf<Long?>(null)
    val compareId = mutableStateOf<Long?>(null)
    val activeRow = mutableStateOf<ReviewRow?>(null)
    val editingRow = mutableStateOf<ReviewRow?>(null)
    val showPicker = mutableStateOf(false)
    val reviewFromParse = mutableStateOf(false)

    // Export
    val exportIds = mutableStateOf<Set<Long>>(emptySet())
    val exportKind = mutableStateOf<String?>(null)
    val csvPreset = mutableStateOf("standard")
    val askLocation = mutableStateOf(LocalStats.askSaveLocation(context))
    val exportDir = mutableStateOf(LocalStats.exportDir(context))
    val exporting = mutableStateOf(false)
    val exportTotal = mutableStateOf(0)
    val exportDone = mutableStateOf(0)
    val exportFailed = mutableStateOf(0)
    val savedBatch = mutableStateOf<List<Exporter.Saved>>(emptyList())
    val confirmExportCount = mutableStateOf<Int?>(null)
    val confirmExport = mutableStateOf<(() -> Unit)?>(null)
    val quotaBlocked = mutableStateOf(false)
    val pendingProceed = mutableStateOf<(() -> Unit)?>(null)
    val pendingBatch = mutableStateOf<(() -> Unit)?>(null)

    /** The document open in proofreading, if any. */
    val activeDoc: ReviewDoc? get() = docs.value.firstOrNull { it.id == activeId.value }
}
