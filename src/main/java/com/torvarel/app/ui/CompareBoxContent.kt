/*
 * Lays out the compare screen as a PDF page pane on top, a drag handle, and a statement rows table
 * filling the rest of the height. All coordination runs through MutableState holders passed in
 * from the caller. Dragging the handle rewrites split, which sets the top pane's height. Selecting
 * a row writes selIndex, moves pageIndex to that row's page and bumps locateTick. The zoom and pan
 * gesture code reads and writes pdfScale, pdfOffset and pdfBox, which the graphics layer then
 * applies to the page and its highlight.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import kotlin.math.roundToInt

/** Content of the compare screen's BoxWithConstraints: PDF page on top, rows table below. */
@Composable
internal fun BoxWithConstraintsScope.CompareView(
    density: Density,
    onClose: () -> Unit,
    split: MutableState<Float>,
    currentPage: Int,
    pdfScale: MutableState<Float>,
    pdfOffset: MutableState<Offset>,
    pageCount: Int,
    pageIndex: MutableState<Int>,
    pdfBox: MutableState<IntSize>,
    doc: ReviewDoc,
    lang: AppLang,
    pdfGeom: MutableState<PdfGeom>,
    highlight: Rect?,
    selIndex: MutableState<Int>,
    locateTick: MutableState<Int>,
    editing: MutableState<ReviewRow?>,
) {
        // The panel height comes from the enclosing BoxWithConstraints, so the pane sizes follow
        // the space the parent gives, not the screen size.
        val panelH = maxHeight
        // maxHeight - total height available for the two stacked panels.
        // Used to convert a drag-px delta into a fraction delta.
        val panelTotal = with(density) { panelH.toPx() }.coerceAtLeast(1f)
        // The top pane takes panelH * split and the table takes the remaining weight. For example,
        // with split 0.5 and panelTotal 800 px, an 80 px drag gives 0.5 + 80/800 = 0.6. The result
        // is always clamped to 0.25..0.8, so neither pane can collapse.
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // --- top: PDF (height = panelH * split) ---
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(panelH * split.value)
                    .padding(horizontal = 12.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Pal.tile)
                    .border(1.dp, Pal.line, RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // The box size is recorded in pdfBox for detectPdfZoom. Keying pointerInput on
                // currentPage restarts that gesture handler whenever the page changes.
                Box(
                    Modifier
                        .fillMaxSize()
                        .onSizeChanged { pdfBox.value = it }
                        .pointerInput(currentPage) { detectPdfZoom(pdfScale, pdfBox, pdfOffset) },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The layer wraps both the page and the underline, so the highlight stays
                    // aligned with the page at any zoom or pan.
                    Box(
                        // Zoom and pan are applied to the page and its highlight together.
                        Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // The same factor is used on both axes, so the page keeps its
                                // aspect ratio. Compose scales around the layer's centre by
                                // default.
                                scaleX = pdfScale.value; scaleY = pdfScale.value
                                // The translation is in pixels and is applied after layout, so it
                                // does not change the size reported by onSizeChanged.
                                translationX = pdfOffset.value.x; translationY = pdfOffset.value.y
                            },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The geometry callback from PdfPageView is stored in pdfGeom for use
                        // outside this composable.
                        PdfPageView(doc.pdfPath, currentPage, lang, Modifier.fillMaxSize()) { pdfGeom.value = it }
                        if (highlight != null) {
                            // The local val holds the non-null rect for the offset and size
                            // lambdas.
                            val h = highlight
                            // Draws a 1 dp underline starting 2 dp below the rect's bottom, sized
                            // to the rect's width converted to dp. For example, at density 2, left
                            // 40.4 and bottom 100 give an offset of (40, 104). Because the rect is
                            // in the layer's unscaled pixel space, the underline zooms with the
                            // page.
                            Box(
                                Modifier
                                    .offset { IntOffset(h.left.roundToInt(), (h.bottom + with(density) { 2.dp.toPx() }).roundToInt()) }
                                    .size(with(density) { h.width.toDp() }, 1.dp)
                                    .background(Pal.teal.copy(alpha = 0.9f))
                            )
                        }
                    }
                }
                // The chip shows only when zoomed past 1.02, so tiny deviations from 1.0 stay
                // hidden. Locale.US keeps a dot as the decimal separator, so a scale of 1.5 reads
                // "1.5x".
                if (pdfScale.value > 1.02f) Box(
                    Modifier.align(Alignment.BottomStart).padding(10.dp)
                        .clip(RoundedCornerShape(50)).background(Pal.panel.copy(alpha = 0.9f))
                        .border(1.dp, Pal.line2, RoundedCornerShape(50)).padding(horizontal = 9.dp, vertical = 3.dp)
                ) { Text(String.format(java.util.Locale.US, "%.1fx", pdfScale.value), color = Pal.muted, fontSize = 9.sp) }
                // Position indicator: a small "#k" chip in the corner showing
                // which statement row is currently selected.
                if (selIndex.value >= 0) Box(
                    Modifier.align(Alignment.TopStart).padding(10.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Pal.teal.copy(alpha = 0.18f))
                        .border(1.dp, Pal.teal.copy(alpha = 0.65f), RoundedCornerShape(50))
                        .padding(horizontal = 9.dp, vertical = 3.dp)
                ) { Text("#${selIndex.value + 1}", color = Pal.teal, fontSize = 9.sp, fontWeight = FontWeight.SemiBold) }
                // The page bar shows only for multi-page documents. Its previous and next lambdas
                // do nothing at the first and last page, so pageIndex stays in 0..pageCount-1.
                if (pageCount > 1) PageBar(currentPage, pageCount,
                    { if (currentPage > 0) pageIndex.value = currentPage - 1 },
                    { if (currentPage < pageCount - 1) pageIndex.value = currentPage + 1 },
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp),
                )
            }
            // --- drag handle to resize the two panels ---
            SplitHandle(onDelta = { dPx -> split.value = (split.value + dPx / panelTotal).coerceIn(0.25f, 0.8f) })
            // --- bottom: the document table; a gesture on it closes compare ---
            Box(
                Modifier.weight(1f).padding(start = 12.dp, end = 12.dp, bottom = 2.dp)
                    .pointerInput(Unit) { detectSwipeToClose(onClose) },
                contentAlignment = Alignment.TopStart,
            ) {
                // RowsPanel receives three callbacks in order: one that selects and locates a row,
                // one that selects a row and opens it in editing, and one that toggles its
                // verified flag and then recomputes the document's issues.
                RowsPanel(doc, lang, selIndex.value,
                    { selIndex.value = it
                        // Row pages are 1-based while pageIndex is 0-based. If the row is missing
                        // or has no page, the current page is kept.
                        val r = doc.rows.getOrNull(it); val page = r?.page
                        // For example, a row on page 3 sets pageIndex to 2. A page beyond the
                        // document's end is clamped to the last page.
                        if (page != null) pageIndex.value = (page - 1).coerceIn(0, pageCount - 1)
                        // Bump the tick so the PDF pane re-locates the row even on the same page.
                        locateTick.value = locateTick.value + 1
                    },
                    { selIndex.value = it; editing.value = doc.rows.getOrNull(it) }, { i ->
                        val r = doc.rows.getOrNull(i); if (r != null) { r.verified = !r.verified; recomputeIssues(doc) } }, Modifier.fillMaxSize())
            }
        }
}
