/*
 * The compare view as the review screen opens it: holds CompareView's states and works out where
 * the selected row lies on the displayed page.
 */
package com.torvarel.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.min

/**
 * Opens on the page of row [startRow] with that row selected. Closing (the swipe from the left
 * edge of the rows, or Back) returns to the review list.
 */
@Composable
internal fun CompareScreen(cs: ConvertState, doc: ReviewDoc, startRow: Int) {
    val pageCount = doc.totalPages.coerceAtLeast(1)
    val split = remember { mutableStateOf(0.5f) }
    val pdfScale = remember { mutableStateOf(1f) }
    val pdfOffset = remember { mutableStateOf(Offset.Zero) }
    val pageIndex = remember { mutableStateOf(((doc.rows.getOrNull(startRow)?.page ?: 1) - 1).coerceIn(0, pageCount - 1)) }
    val pdfBox = remember { mutableStateOf(IntSize.Zero) }
    val pdfGeom = remember { mutableStateOf(PdfGeom(-1, 0f, 0f, 0, 0)) }
    val selIndex = remember { mutableStateOf(startRow) }
    val locateTick = remember { mutableStateOf(0) }
    val close = { cs.compareId.value = null }
    BackHandler(onBack = close)

    // PdfPageView fits the bitmap into the box from its top-left corner, scaled by s, so a PDF
    // point (x, y) lands at (x * bitmapWidth / pageWidth * s, y * bitmapHeight / pageHeight * s).
    val row = doc.rows.getOrNull(selIndex.value)
    val bbox = row?.bbox
    val geom = pdfGeom.value
    val box = pdfBox.value
    val highlight = if (bbox != null && row.page == pageIndex.value + 1 && geom.page == pageIndex.value &&
        geom.pageWidth > 0f && geom.pageHeight > 0f && geom.bitmapWidth > 0 && geom.bitmapHeight > 0
    ) {
        val s = min(box.width / geom.bitmapWidth.toFloat(), box.height / geom.bitmapHeight.toFloat())
        val kx = geom.bitmapWidth / geom.pageWidth * s
        val ky = geom.bitmapHeight / geom.pageHeight * s
        Rect((bbox[0] * kx).toFloat(), (bbox[1] * ky).toFloat(), (bbox[2] * kx).toFloat(), (bbox[3] * ky).toFloat())
    } else null

    // Locating a row while zoomed pans the page so the row sits in the middle of the pane, as far
    // as the pan limits of detectPdfZoom allow. It runs again once the row's page has rendered.
    LaunchedEffect(locateTick.value, geom) {
        val h = highlight ?: return@LaunchedEffect
        val s = pdfScale.value
        val maxX = box.width * (s - 1f) / 2f
        val maxY = box.height * (s - 1f) / 2f
        pdfOffset.value = Offset(
            ((box.width / 2f - h.center.x) * s).coerceIn(-maxX, maxX),
            ((box.height / 2f - h.center.y) * s).coerceIn(-maxY, maxY),
        )
    }

    BoxWithConstraints(Modifier.fillMaxSize().background(Pal.Bg).padding(top = 12.dp)) {
        CompareView(
            LocalDensity.current, close, split, pageIndex.value, pdfScale, pdfOffset, pageCount, pageIndex,
            pdfBox, doc, cs.lang.value, pdfGeom, highlight, selIndex, locateTick, cs.editingRow,
        )
    }
}
