/*
 * Totals a task's file pages and rows, and reports their shared format, or else PDF.
 */
package com.torvarel.app.storage

/** 历史里的一次任务，包含一个或多个文件。 */
data class HistoryTask(val no: Int, val at: Long, val files: List<HistoryFile>) {
    /**
     * Recomputed on every read; an empty file list gives 0.
     */
    val pages: Int get() = files.sumOf { it.pages }
    val rows: Int get() = files.sumOf { it.rows }
    // 所有文件格式相同时取该格式，否则为 "PDF"
    val format: String get() = files.map { it.format }.distinct().singleOrNull() ?: "PDF"
}
