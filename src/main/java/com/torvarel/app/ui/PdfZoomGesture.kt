/*
 * Turns pinch and drag gestures into the shared scale and offset states of the PDF viewport.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

// pan-and-zoom gesture for the PDF viewport; scale is kept in 1..4 and the
// offset is clamped so the scaled page never leaves its box
suspend fun PointerInputScope.detectPdfZoom(
  pdfScale: MutableState<Float>,
  pdfBox: MutableState<IntSize>,
  pdfOffset: MutableState<Offset>,
) {
  detectTransformGestures { _, pan, zoom, _ ->
    val next = (pdfScale.value * zoom).coerceIn(1f, 4f)
    // The allowed shift is half the extra size. An 800px wide box at scale 2 gives maxX 400, and
    // at scale 1 the offset is pinned to zero.
    val maxX = pdfBox.value.width * (next - 1f) / 2f
    val maxY = pdfBox.value.height * (next - 1f) / 2f
    pdfOffset.value = Offset(
      (pdfOffset.value.x + pan.x).coerceIn(-maxX, maxX),
      (pdfOffset.value.y + pan.y).coerceIn(-maxY, maxY))
    // The offset is clamped against the new scale before the scale is stored, so the two states
    // stay consistent.
    pdfScale.value = next
  }
}
