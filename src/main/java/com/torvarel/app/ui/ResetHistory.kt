/*
 * Wipes the stored statements and local history, then empties the in-memory documents, sources and
 * drafts and sends the screen back home.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.torvarel.app.storage.DraftMeta
import com.torvarel.app.storage.HistoryTask
import com.torvarel.app.storage.LocalStats
import com.torvarel.app.storage.StatementStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetHistory(
    context: Context,
    history: MutableState<List<HistoryTask>>,
    docs: MutableState<List<ReviewDoc>>,
    docSources: MutableState<Map<Long, Uri>>,
    drafts: MutableState<Map<Long, DraftMeta>>,
    onFullscreen: (Boolean) -> Unit,
    compareId: MutableState<Long?>,
    activeRow: MutableState<ReviewRow?>,
    editingRow: MutableState<ReviewRow?>,
    picked: MutableState<List<PickedFile>>,
    activeId: MutableState<Long?>,
    reviewFromParse: MutableState<Boolean>,
    taskNo: MutableState<Int>,
    taskAt: MutableState<Long>,
    stage: MutableState<Stage>
) {
    // Clearing the store runs on the IO dispatcher and completes before the history is cleared;
    // the later steps run on the caller's context.
    withContext(Dispatchers.IO) { StatementStore.clear(context) }
    LocalStats.clearHistory(context)
    // The history list is read again from LocalStats rather than set to empty, so it matches what
    // tasks() returns after the clear.
    history.value = LocalStats.tasks(context)
    docs.value = emptyList()
    docSources.value = emptyMap()
    drafts.value = emptyMap()
    resetToHome(onFullscreen, compareId, activeRow, editingRow, picked, activeId, reviewFromParse, taskNo, taskAt, stage)
}
