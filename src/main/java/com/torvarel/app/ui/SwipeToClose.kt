/*
 * Closes a view on a swipe from the left edge, measured as net horizontal drag distance.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

// swipe-to-close: a horizontal drag that starts near the left edge and
// travels far enough closes the view; drag events are not consumed
suspend fun PointerInputScope.detectSwipeToClose(onClose: () -> Unit) {
  var acc = 0f
  var fromEdge = false
  val close = 72.dp.toPx()
  val edge = 48.dp.toPx()
  // acc is signed net travel. Starting at x=20px, dragging 100px right and then 10px back gives
  // 90, which closes only if it exceeds close in pixels. Leftward drags never close.
  detectHorizontalDragGestures(
    onDragStart = { fromEdge = it.x <= edge; acc = 0f },
    onDragEnd = { if (fromEdge && acc > close) onClose(); acc = 0f },
    onDragCancel = { acc = 0f },
  ) { _, dx -> acc += dx }
}
