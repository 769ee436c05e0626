/*
 * Shows one rendered PDF page in the compare screen's top pane and reports its geometry, so the
 * caller can place the selected row's highlight over it.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders the 0-based [page] of [pdfPath] off the main thread and draws it with ContentScale.Fit
 * anchored at the top-left corner, so the page's on-screen origin is the box's origin. A PDF
 * point (x, y) therefore lands at (x, y) * bitmapWidth / pageWidth * s, where
 * s = min(boxWidth / bitmapWidth, boxHeight / bitmapHeight). Once a bitmap is ready, [onGeom]
 * gets its [PdfGeom]. Shows a spinner while rendering and "pdf_unavailable" when rendering fails.
 */
@Composable
internal fun PdfPageView(pdfPath: String?, page: Int, lang: AppLang, modifier: Modifier, onGeom: (PdfGeom) -> Unit) {
    val render by produceState(PdfRender(null, true), pdfPath, page) {
        value = PdfRender(null, true)
        value = withContext(Dispatchers.IO) { renderPdfPage(pdfPath, page) }
    }
    val geomSink by rememberUpdatedState(onGeom)
    val bmp = render.bitmap
    LaunchedEffect(render) {
        if (bmp != null) geomSink(PdfGeom(page, render.pageWidth, render.pageHeight, bmp.width, bmp.height))
    }
    when {
        bmp != null -> Image(
            bmp.asImageBitmap(), contentDescription = null, modifier = modifier,
            alignment = Alignment.TopStart, contentScale = ContentScale.Fit,
        )
        render.loading -> Box(modifier, contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(22.dp), color = Pal.teal, strokeWidth = 2.dp)
        }
        else -> Box(modifier, contentAlignment = Alignment.Center) {
            Text(I18n.t(lang, "pdf_unavailable"), color = Pal.muted, fontSize = 11.sp)
        }
    }
}
