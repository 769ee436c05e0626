/*
 * Names an export file after its document, numbering repeats within one batch.
 */
package com.torvarel.app.ui

/**
 * "March.csv", then "March (2).csv", "March (3).csv" for later documents of the same name; the
 * chosen name is added to [seen].
 */
internal fun uniqueFileName(baseName: String, kind: String, seen: MutableSet<String>): String {
    val base = baseName.ifBlank { "statement" }
    var name = "$base.$kind"
    var n = 2
    while (name.lowercase() in seen) name = "$base (${n++}).$kind"
    seen += name.lowercase()
    return name
}
