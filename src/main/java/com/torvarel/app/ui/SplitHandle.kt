/*
 * The thin bar between the compare screen's PDF pane and rows table; dragging it resizes the panes.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/** A full-width drag strip with a small grip; reports each vertical drag step to [onDelta] in px. */
@Composable
internal fun SplitHandle(onDelta: (Float) -> Unit) {
    // The gesture block outlives recompositions, so it reads the latest callback through this.
    val delta by rememberUpdatedState(onDelta)
    Box(
        Modifier
            .fillMaxWidth()
            .height(18.dp)
            .pointerInput(Unit) {
                detectVerticalDragGestures { change, dy -> change.consume(); delta(dy) }
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.size(36.dp, 4.dp).clip(RoundedCornerShape(50)).background(Pal.lineBright))
    }
}
