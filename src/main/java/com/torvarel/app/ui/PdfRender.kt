package com.torvarel.app.ui

import android.graphics.Bitmap

/** Rendered page bitmap, loading flag and page size. */
internal data class PdfRender(
    val bitmap: Bitmap?,
    val loading: Boolean,
    val pageWidth: Float = 0f,
    val pageHeight: Float = 0f,
)
