/*
 * Deletes each replaced document's stored statement and its LocalStats file record, both keyed by
 * the old id.
 */
package com.torvarel.app.ui

import android.content.Context
import com.torvarel.app.storage.LocalStats
import com.torvarel.app.storage.StatementStore

// ---- 识别 / 导出流水线 ----

internal fun deleteReplacedDocs(replaced: List<ReviewDoc>, context: Context) {
    replaced.forEach { old -> StatementStore.delete(context, old.id); LocalStats.removeFile(context, old.id) }
}
