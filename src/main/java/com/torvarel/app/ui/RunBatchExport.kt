/*
 * Exports each selected document in turn. It builds the Base64 content on a background dispatcher,
 * picks a unique name and saves on the IO dispatcher. Failures are counted per document without
 * stopping the batch, and progress, history and stage states are updated as it goes.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.export.Exporter
import com.torvarel.app.storage.HistoryTask
import com.torvarel.app.storage.LocalStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ---- 导出 ----

internal suspend fun runBatchExport(
    kind: String, selected: List<ReviewDoc>, context: Context, state: AppState,
    engine: PdfEngine, preset: String, dirUri: String?,
    savedBatch: MutableState<List<Exporter.Saved>>, exportFailed: MutableState<Int>,
    exportDone: MutableState<Int>, history: MutableState<List<HistoryTask>>,
    exporting: MutableState<Boolean>, stage: MutableState<Stage>,
) {
    val mime = exportMime(kind)
    // Shared across the loop so uniqueFileName sees every name already handed out in this batch.
    val seen = LinkedHashSet<String>()
    selected.forEachIndexed { index, doc ->
        runCatching {
            // Any exception here skips the rest of this document and adds one to exportFailed.
            val base64 = withContext(Dispatchers.Default) { exportBase64(engine, kind, doc, preset) }
            val name = uniqueFileName(doc.baseName, kind, seen)
            val saved = withContext(Dispatchers.IO) {
                // A null or unparsable dirUri, or a null from saveToTree, falls back to
                // Exporter.save.
                dirUri?.let { runCatching { Uri.parse(it) }.getOrNull()
                    ?.let { tree -> Exporter.saveToTree(context, tree, base64, name, mime) } }
                    ?: Exporter.save(context, base64, name, mime)
            }
            // 仅在保存成功后才执行 consume 与导出记录
            state.consume(doc.pages)
            LocalStats.markExported(context, doc.id, kind)
            savedBatch.value = savedBatch.value + saved
        }.onFailure { exportFailed.value = exportFailed.value + 1 }
        // Progress advances even after a failure, so it ends at selected.size.
        exportDone.value = index + 1
    }
    history.value = LocalStats.tasks(context)
    exporting.value = false
    // savedBatch is appended to, never cleared here, so earlier saved entries also allow REVIEW.
    if (savedBatch.value.isNotEmpty()) stage.value = Stage.REVIEW
}
