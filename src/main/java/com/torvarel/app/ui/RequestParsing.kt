/*
 * Asks for confirmation before the picked files are parsed.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState

/** Opens the parse confirmation for the picked files; with none picked nothing happens. */
internal fun requestParsing(
    onFullscreen: (Boolean) -> Unit,
    picked: MutableState<List<PickedFile>>,
    parseQueue: MutableState<List<ParseFileState>>,
    stage: MutableState<Stage>,
    confirmParsing: MutableState<Boolean>,
) {
    if (picked.value.isEmpty() || stage.value == Stage.PARSING) return
    // A queue left by an earlier run is kept: the dialog offers to view its results.
    if (parseQueue.value.none { q -> picked.value.any { it.uri == q.uri } }) parseQueue.value = emptyList()
    onFullscreen(false)
    confirmParsing.value = true
}
