/*
 * Turns a finished horizontal drag into a stage change on the home screen's shared state. Drag
 * movement is summed while the finger moves and judged only when the drag ends. The sum is reset
 * on start, end and cancel, so a cancelled gesture never carries into the next one. Each stage
 * maps a direction either to a helper such as cancelParsing or backToHome or to a direct write of
 * stage, and REVIEW ignores both directions.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job

// Swiping right steps back from the current stage, swiping left steps forward.
internal suspend fun PointerInputScope.detectHomeSwipe(
    onFullscreen: (Boolean) -> Unit,
    canFinishParse: Boolean,
    stage: MutableState<Stage>,
    cancelParse: MutableState<Boolean>,
    parseJob: MutableState<Job?>,
    parseQueue: MutableState<List<ParseFileState>>,
    picked: MutableState<List<PickedFile>>,
    cameBackFromReview: MutableState<Boolean>,
    taskNo: MutableState<Int>,
    taskAt: MutableState<Long>,
    exporting: MutableState<Boolean>,
    confirmParsing: MutableState<Boolean>,
    docs: MutableState<List<ReviewDoc>>,
    activeId: MutableState<Long?>,
    compareId: MutableState<Long?>,
    activeRow: MutableState<ReviewRow?>,
    editingRow: MutableState<ReviewRow?>,
    showPicker: MutableState<Boolean>,
    reviewFromParse: MutableState<Boolean>,
    exportIds: MutableState<Set<Long>>
) {
    // Net horizontal movement in pixels for the current drag; positive means rightward, so a drag
    // of +50 then -20 leaves 30.
    var dragTotal = 0f
    // 72 dp converted to pixels for the screen density, so the swipe needs the same physical
    // length on every device.
    val threshold = 72.dp.toPx()
    detectHorizontalDragGestures(
        onDragStart = { dragTotal = 0f },
        onDragEnd = {
            when {
                // Strictly greater, so a drag of exactly the threshold does nothing in either
                // direction.
                dragTotal > threshold -> {
                    when (stage.value) {
                        Stage.REVIEW -> Unit
                        Stage.HOME -> Unit
                        Stage.PARSING -> cancelParsing(onFullscreen, cancelParse, parseJob, parseQueue, stage)
                        Stage.PICKED -> backToHome(onFullscreen, picked, parseQueue, cameBackFromReview, taskNo, taskAt, stage)
                        Stage.EXPORT_PICK -> closeExport(onFullscreen, stage)
                        // Stepping back from format choice is blocked while an export is running.
                        Stage.EXPORT_FORMAT -> if (!exporting.value) stage.value = Stage.EXPORT_PICK
                    }
                }
                dragTotal < -threshold -> {
                    when (stage.value) {
                        Stage.REVIEW -> Unit
                        // Swiping forward out of parsing only works when the caller passes
                        // canFinishParse; otherwise the swipe is ignored.
                        Stage.PARSING -> if (canFinishParse) {
                            finishParsing(parseJob, parseQueue, docs, cameBackFromReview, onFullscreen, activeId, compareId, activeRow, editingRow, showPicker, reviewFromParse, stage)
                        }
                        Stage.PICKED -> requestParsing(onFullscreen, picked, parseQueue, stage, confirmParsing)
                        // Format choice is reached only with at least one export id selected.
                        Stage.EXPORT_PICK -> if (exportIds.value.isNotEmpty()) stage.value = Stage.EXPORT_FORMAT
                        Stage.EXPORT_FORMAT -> Unit
                        // From home, a forward swipe reopens the picked list only if files are
                        // already picked, and it also leaves fullscreen.
                        Stage.HOME -> if (picked.value.isNotEmpty()) {
                            stage.value = Stage.PICKED
                            onFullscreen(false)
                        }
                    }
                }
            }
            dragTotal = 0f
        },
        onDragCancel = { dragTotal = 0f },
        onHorizontalDrag = { _, amount -> dragTotal += amount }
    )
}
