/*
 * Immutable per-file record pairing a file's Uri, name and size with parse counters that all
 * default to zero.
 */
package com.torvarel.app.ui

import android.net.Uri

internal data class ParseFileState(
    val uri: Uri,
    val name: String,
    val size: Long,
    val status: Int = 0,
    val pages: Int = 0,
    val rows: Int = 0,
    val progress: Int = 0,
    val resultId: Long = 0
)
