/*
 * Leaves the picked list for the home screen, dropping the picked files and their queue.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState

internal fun backToHome(
    onFullscreen: (Boolean) -> Unit,
    picked: MutableState<List<PickedFile>>,
    parseQueue: MutableState<List<ParseFileState>>,
    cameBackFromReview: MutableState<Boolean>,
    taskNo: MutableState<Int>,
    taskAt: MutableState<Long>,
    stage: MutableState<Stage>,
) {
    picked.value = emptyList()
    parseQueue.value = emptyList()
    cameBackFromReview.value = false
    taskNo.value = 0
    taskAt.value = 0L
    stage.value = Stage.HOME
    onFullscreen(false)
}
