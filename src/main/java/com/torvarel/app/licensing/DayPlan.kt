/*
 * Holds one day-pass plan, and derives its price and per-day price from cents.
 */
package com.torvarel.app.licensing

data class DayPlan(
    val code: String,
    val days: Int,
    val priceCents: Int,
) {
    val price: Double get() = priceCents / 100.0
    val pricePerDay: Double get() = (priceCents / 100.0) / days.coerceAtLeast(1)
}
