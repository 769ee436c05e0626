/*
 * Keeps a parsed document's rows and derives its counters and status from them, recomputing each
 * on every access.
 */
package com.torvarel.app.ui

/** A parsed statement document, its rows, and its status. */
class ReviewDoc(
    val id: Long,
    val name: String,
    val baseName: String,
    val pages: Int,
    val totalPages: Int,
    val pageLines: List<List<String>>,
    val rows: List<ReviewRow>,
    val pdfPath: String = "",
) {
    val pending: Int get() = rows.count { it.issue != null && !it.verified }
    val unverified: Int get() = rows.count { !it.verified }
    val diffCount: Int get() = rows.count { it.issue == ISSUE_DIFF && !it.verified }
    val lowCount: Int get() = rows.count { it.issue == ISSUE_LOW && !it.verified }
    val hasDraft: Boolean get() = rows.any { it.dirty }
    /**
     * With no rows the status is IDLE. Any unverified row with an issue makes it BAD, even if
     * every other row is verified. DONE needs all rows verified.
     */
    val status: DocStatus
        get() = if (pending > 0) DocStatus.BAD
        else if (rows.isNotEmpty() && rows.all { it.verified }) DocStatus.DONE
        else DocStatus.IDLE
}
