/*
 * Leaves the export file choice and goes back to proofreading.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState

internal fun closeExport(onFullscreen: (Boolean) -> Unit, stage: MutableState<Stage>) {
    stage.value = Stage.REVIEW
    onFullscreen(true)
}
