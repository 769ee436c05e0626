/*
 * Renders one page of a PDF file into a bitmap with the platform PdfRenderer, for the compare
 * screen's page pane.
 */
package com.torvarel.app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

/** Widest bitmap rendered, in pixels, whatever the page size. */
private const val MAX_RENDER_WIDTH = 1600

/**
 * Renders the 0-based [page] of the PDF at [pdfPath] at twice its point width (capped at
 * [MAX_RENDER_WIDTH] px) on a white background. Returns the bitmap and the page size in PDF
 * points, or PdfRender(null, false) when the path is null or anything fails. Blocking: call it
 * from Dispatchers.IO.
 */
internal fun renderPdfPage(pdfPath: String?, page: Int): PdfRender = try {
    requireNotNull(pdfPath)
    ParcelFileDescriptor.open(File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        PdfRenderer(fd).use { renderer ->
            renderer.openPage(page).use { p ->
                val w = (p.width * 2).coerceIn(1, MAX_RENDER_WIDTH)
                val h = (w.toLong() * p.height / p.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                bmp.eraseColor(Color.WHITE)
                // A null clip and transform scale the whole page to the bitmap.
                p.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                PdfRender(bmp, false, p.width.toFloat(), p.height.toFloat())
            }
        }
    }
} catch (e: Exception) {
    PdfRender(null, false)
}
