/*
 * Reads a money amount typed into the row edit dialog.
 */
package com.torvarel.app.ui

/**
 * The number in [text], or null when it holds none. Spaces and a dollar sign are ignored. With
 * both separators the comma groups thousands ("1,234.50"); a lone comma followed by one or two
 * digits is a decimal comma ("12,50"), any other comma groups thousands ("1,234").
 */
internal fun parseAmount(text: String): Double? {
    var s = text.replace(Regex("[\\s\\u00A0$]"), "")
    s = if ('.' in s || !Regex("-?\\d+,\\d{1,2}").matches(s)) s.replace(",", "") else s.replace(',', '.')
    // toDoubleOrNull also accepts "NaN" and "Infinity", which are no amounts.
    return s.toDoubleOrNull()?.takeIf { it.isFinite() }
}
