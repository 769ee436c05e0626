/*
 * The Convert tab's body: one screen per stage of ConvertState, under the horizontal swipe that
 * steps back and forth between the stages.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/** [tab] lets a screen send the user to another tab (the quota notice's "view plans"). */
@Composable
internal fun ConvertTab(cs: ConvertState, tab: MutableState<Int>) {
    // A forward swipe out of PARSING opens proofreading only once the run has parsed a file.
    val canFinishParse = cs.parseJob.value == null && cs.parseQueue.value.any { it.status == 2 }
    Box(
        Modifier.fillMaxSize().pointerInput(canFinishParse) {
            detectHomeSwipe(
                cs.onFullscreen, canFinishParse, cs.stage, cs.cancelParse, cs.parseJob, cs.parseQueue, cs.picked,
                cs.cameBackFromReview, cs.taskNo, cs.taskAt, cs.exporting, cs.confirmParsing, cs.docs, cs.activeId,
                cs.compareId, cs.activeRow, cs.editingRow, cs.showPicker, cs.reviewFromParse, cs.exportIds,
            )
        },
    ) {
        when (cs.stage.value) {
            Stage.HOME -> ConvertHome(cs)
            Stage.PICKED -> ConvertPicked(cs)
            Stage.PARSING -> ConvertParsing(cs)
            Stage.REVIEW -> ReviewScreen(cs, tab)
            Stage.EXPORT_PICK -> ExportPickScreen(cs)
            Stage.EXPORT_FORMAT -> ExportFormatScreen(cs, tab)
        }
    }
}
