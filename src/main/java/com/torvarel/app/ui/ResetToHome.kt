/*
 * Returns the Convert tab to its home screen, forgetting the picked files, the open document and
 * the current task.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState

internal fun resetToHome(
    onFullscreen: (Boolean) -> Unit,
    compareId: MutableState<Long?>,
    activeRow: MutableState<ReviewRow?>,
    editingRow: MutableState<ReviewRow?>,
    picked: MutableState<List<PickedFile>>,
    activeId: MutableState<Long?>,
    reviewFromParse: MutableState<Boolean>,
    taskNo: MutableState<Int>,
    taskAt: MutableState<Long>,
    stage: MutableState<Stage>,
) {
    compareId.value = null
    activeRow.value = null
    editingRow.value = null
    picked.value = emptyList()
    activeId.value = null
    reviewFromParse.value = false
    taskNo.value = 0
    taskAt.value = 0L
    stage.value = Stage.HOME
    onFullscreen(false)
}
