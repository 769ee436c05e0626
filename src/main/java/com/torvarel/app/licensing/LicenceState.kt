/*
 * Holds the ledger as a plan, a list of periods and order and issued strings, and answers date
 * queries against it. Days are yyyy-MM-dd strings compared as text.
 */
package com.torvarel.app.licensing

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Persisted ledger. `periods` capped to the newest 6 ([LicenceMerge]). */
data class LicenceState(
    val plan: String,
    val periods: List<Period>,
    val order: String = "",
    val issued: String = "",
) {
    /** Farthest period end = the plan's effective expiry. */
    fun expiry() = periods.maxOfOrNull { it.end } ?: ""

    /** Today as yyyy-MM-dd from the device clock and time zone. For a back-date-proof
     *  date use [LicenceStore.trustedToday]. */
    fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** The period active on `day` (default today), else null. */
    fun current(day: String = today()): Period? {
        // Periods are checked in list order, and renew appends new ones at the end, so with
        // overlaps the earliest listed active period wins.
        return periods.firstOrNull { it.activeOn(day) }
    }

    /** Headroom on the period active on `day`. With no active period but a later
     *  one pending, falls back to the latest ended period's headroom; otherwise 0. */
    fun remaining(day: String = today()): Int {
        periods.firstOrNull { it.activeOn(day) }?.let { return it.remaining() }
        // The pending period only gates the fallback; its own headroom is not used. For example, a
        // period that ended 2024-05-31 and one pending from 2024-06-10 give the ended period's
        // headroom on 2024-06-05.
        val future = periods.filter { it.start > day }.minByOrNull { it.start } ?: return 0
        return periods.filter { it.end < day }.maxByOrNull { it.end }?.remaining() ?: 0
    }
}
