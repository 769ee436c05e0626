/*
 * Replaces one entry of the parse queue by index with a changed copy.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState

/** Applies [change] to the queue entry at [idx]; an index outside the queue changes nothing. */
internal fun updateQueue(
    parseQueue: MutableState<List<ParseFileState>>,
    idx: Int,
    change: (ParseFileState) -> ParseFileState,
) {
    val queue = parseQueue.value
    if (idx !in queue.indices) return
    parseQueue.value = queue.toMutableList().also { it[idx] = change(it[idx]) }
}
