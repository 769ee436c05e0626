/*
 * Ends the parsing screen by opening proofreading on the first file this run parsed.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Does nothing while the parse job still runs or when no file of the run was parsed; otherwise
 * opens the first parsed document and marks the review as coming from a parse.
 */
internal fun finishParsing(
    parseJob: MutableState<Job?>,
    parseQueue: MutableState<List<ParseFileState>>,
    docs: MutableState<List<ReviewDoc>>,
    cameBackFromReview: MutableState<Boolean>,
    onFullscreen: (Boolean) -> Unit,
    activeId: MutableState<Long?>,
    compareId: MutableState<Long?>,
    activeRow: MutableState<ReviewRow?>,
    editingRow: MutableState<ReviewRow?>,
    showPicker: MutableState<Boolean>,
    reviewFromParse: MutableState<Boolean>,
    stage: MutableState<Stage>,
) {
    if (parseJob.value != null) return
    val ids = parseQueue.value.filter { it.status == 2 }.map { it.resultId }
    val doc = docs.value.firstOrNull { it.id in ids } ?: return
    openReview(onFullscreen, activeId, compareId, activeRow, editingRow, showPicker, reviewFromParse, stage, doc)
    reviewFromParse.value = true
    cameBackFromReview.value = false
}
