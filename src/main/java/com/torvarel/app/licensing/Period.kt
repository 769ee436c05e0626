package com.torvarel.app.licensing

import kotlin.math.max
import org.json.JSONObject

/** One validity period: an increment of pages with a date window. Pages belong to their date range. */
data class Period(
    val start: String,   // "yyyy-MM-dd"
    val end: String,     // "yyyy-MM-dd"
    val pages: Int,
    var used: Int,
) {
    /**
     * Never negative, even when used exceeds pages.
     */
    fun remaining(): Int = max(0, pages - used)
    /**
     * Inclusive at both ends. String comparison orders correctly only for zero-padded yyyy-MM-dd.
     */
    fun activeOn(day: String): Boolean = day >= start && day <= end
    fun toJson(): JSONObject = JSONObject()
        .put("start", start).put("end", end).put("pages", pages).put("used", used)
}
