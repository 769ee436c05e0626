/*
 * Finds the newest saved draft among a history task's files.
 */
package com.torvarel.app.ui

import com.torvarel.app.storage.DraftMeta
import com.torvarel.app.storage.HistoryTask

internal fun draftOfTask(task: HistoryTask, drafts: Map<Long, DraftMeta>): DraftMeta? =
    task.files.mapNotNull { drafts[it.id] }.maxByOrNull { it.updatedAt }
