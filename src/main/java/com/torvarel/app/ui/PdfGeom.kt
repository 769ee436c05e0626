/*
 * Pairs a page number with its float page size and integer bitmap pixel size.
 */
package com.torvarel.app.ui

internal data class PdfGeom(
    val page: Int,
    val pageWidth: Float,
    val pageHeight: Float,
    val bitmapWidth: Int,
    val bitmapHeight: Int,
)
