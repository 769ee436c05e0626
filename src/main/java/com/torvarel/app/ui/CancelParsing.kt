/*
 * Stops a running parse and goes back to the picked files.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Raises the cancel flag that startParsing checks between files, cancels its job and empties the
 * queue. Files parsed before the cancel stay in docs and history.
 */
internal fun cancelParsing(
    onFullscreen: (Boolean) -> Unit,
    cancelParse: MutableState<Boolean>,
    parseJob: MutableState<Job?>,
    parseQueue: MutableState<List<ParseFileState>>,
    stage: MutableState<Stage>,
) {
    cancelParse.value = true
    parseJob.value?.cancel()
    parseJob.value = null
    parseQueue.value = emptyList()
    stage.value = Stage.PICKED
    onFullscreen(false)
}
