/*
 * Holds a day pass's page usage and expiry, with one check for whether it is still running.
 */
package com.torvarel.app.licensing

/**
 * State of an active day pass. The pass is active until the absolute
 * [expiresAt] time.
 */
data class ActiveDay(
    val localDate: String,
    val expiresAt: Long,          // Unix seconds
    val expiresAtUtc: String,
    val pagesUsed: Int,
    val pagesLimit: Int,
    val unlimited: Boolean
) {
    /**
     * expiresAt is seconds, so 1000 stays active while nowMs is below 1000000; zero or negative is
     * never active.
     */
    fun isActive(nowMs: Long): Boolean = expiresAt > 0 && nowMs < expiresAt * 1000L
}
