package com.torvarel.app.ui

import com.torvarel.app.engine.PdfEngine

// Export one document to a base64 blob via the engine.
suspend fun exportBase64(
    engine: PdfEngine,
    kind: String,
    doc: ReviewDoc,
    csvPreset: String,
): String = engine.export(kind, doc.rowsJson(), doc.baseName, csvPreset)
