package com.torvarel.app.storage

/** 历史任务中的一个文件。 */
data class HistoryFile(val id: Long, val name: String, val pages: Int, val rows: Int, val format: String = "PDF")
