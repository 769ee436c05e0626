/*
 * Opens one document in the proofreading screen, clearing what belonged to the previous one.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState

/** Makes [doc] the active document and switches to the full-screen REVIEW stage. */
internal fun openReview(
    onFullscreen: (Boolean) -> Unit,
    activeId: MutableState<Long?>,
    compareId: MutableState<Long?>,
    activeRow: MutableState<ReviewRow?>,
    editingRow: MutableState<ReviewRow?>,
    showPicker: MutableState<Boolean>,
    reviewFromParse: MutableState<Boolean>,
    stage: MutableState<Stage>,
    doc: ReviewDoc,
) {
    activeId.value = doc.id
    compareId.value = null
    activeRow.value = null
    editingRow.value = null
    showPicker.value = false
    reviewFromParse.value = false
    stage.value = Stage.REVIEW
    onFullscreen(true)
}
