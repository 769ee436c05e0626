package com.torvarel.app.ui

// renders the given page of the PDF; run from a coroutine
internal fun renderPageTask(pdfPath: String, page: Int): PdfRender = renderPdfPage(pdfPath, page)
