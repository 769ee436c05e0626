/*
 * MIME type of each export kind, used when saving and when handing the file to other apps.
 */
package com.torvarel.app.ui

internal fun exportMime(kind: String): String = when (kind.lowercase()) {
    "csv" -> "text/csv"
    "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    "qbo" -> "application/vnd.intu.qbo"
    "qfx" -> "application/vnd.intu.qfx"
    "ofx" -> "application/x-ofx"
    "qif" -> "application/qif"
    else -> "application/octet-stream"
}
