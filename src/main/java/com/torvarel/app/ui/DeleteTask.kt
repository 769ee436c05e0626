/*
 * Collects the task's file ids, deletes its stored records on the IO dispatcher, then writes
 * trimmed lists and maps back into the shared Compose state. Those state writes happen only after
 * withContext returns, so they run on the caller's dispatcher, not the IO one.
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

// Deleting a task removes its history entry and the stored statements of its files,
// then drops those files from the open review state.
internal suspend fun deleteTask(task: HistoryTask, context: Context, history: MutableState<List<HistoryTask>>, docs: MutableState<List<ReviewDoc>>, docSources: MutableState<Map<Long, Uri>>, drafts: MutableState<Map<Long, DraftMeta>>, activeId: MutableState<Long?>, onFullscreen: (Boolean) -> Unit, compareId: MutableState<Long?>, activeRow: MutableState<ReviewRow?>, editingRow: MutableState<ReviewRow?>, picked: MutableState<List<PickedFile>>, reviewFromParse: MutableState<Boolean>, taskNo: MutableState<Int>, taskAt: MutableState<Long>, stage: MutableState<Stage>) {
  val ids = task.files.map { it.id }
  withContext(Dispatchers.IO) {
    LocalStats.removeTask(context, task.no)
    ids.forEach { StatementStore.delete(context, it) }
  }
  // History is reloaded from storage rather than filtered locally, so it shows whatever removeTask
  // left behind.
  history.value = LocalStats.tasks(context)
  docs.value = docs.value.filterNot { it.id in ids }
  docSources.value = docSources.value - ids.toSet()
  drafts.value = drafts.value - ids.toSet()
  // The screen returns home only when the open document belonged to the deleted task; otherwise
  // the current view stays as it is.
  if (activeId.value in ids) resetToHome(onFullscreen, compareId, activeRow, editingRow, picked, activeId, reviewFromParse, taskNo, taskAt, stage)
}
