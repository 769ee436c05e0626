/*
 * Leaves proofreading after saving the edits as drafts.
 */
package com.torvarel.app.ui

/**
 * Saves a draft of every loaded document that has edits or had a draft (so undone edits are
 * saved too), with its unverified and pending counts, then goes back to the parse results when
 * the review was opened from them, or to the home screen otherwise.
 */
internal suspend fun leaveReview(cs: ConvertState) {
    val snapshots = cs.docs.value.filter { it.hasDraft || it.id in cs.drafts.value }
        .map { Triple(it.id, it.draftRows(), it.unverified to it.pending) }
    persistDrafts(snapshots, cs.context, cs.drafts)
    if (cs.reviewFromParse.value) {
        cs.cameBackFromReview.value = true
        cs.compareId.value = null
        cs.activeRow.value = null
        cs.editingRow.value = null
        cs.stage.value = Stage.PARSING
    } else {
        resetToHome(cs.onFullscreen, cs.compareId, cs.activeRow, cs.editingRow, cs.picked, cs.activeId,
            cs.reviewFromParse, cs.taskNo, cs.taskAt, cs.stage)
    }
}
