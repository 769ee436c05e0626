/*
 * Turns a server JSON body into a day-pass licence snapshot and answers time questions from a
 * clock anchor instead of the wall clock. parse builds the snapshot, reading the anchor pair from
 * the two companion keys, and parsePlans filters and orders the plan list. effectiveNow moves the
 * anchored server time forward by elapsed realtime. activeNow and expireInDays both rely on it, so
 * they give false or null when there is no anchor or the device rebooted after the sync.
 */
package com.torvarel.app.licensing

import android.os.SystemClock
import org.json.JSONObject

/**
 * Dernier snapshot reçu pour une licence "day pass".
 *
 * Synchronisation horaire : server_ts (s) est ancré SyncedServerMs + SyncedElapsedMs
 * (SystemClock.elapsedRealtime). L'heure « maintenant » pour le quota et la fin
 * de jour est alors : effectiveNow = SyncedServerMs + (elapsedNow - SyncedElapsedMs).
 * Cela neutralise le changement d'heure ou d'horloge téléphone pendant la session.
 */
data class DaySnapshot(
    val billingMode: String,
    val daysRemaining: Int,
    val daysTotal: Int,
    val daysUsed: Int,
    val activeDay: ActiveDay?,
    val activeDayExpiresAt: Long,
    val unlimitedPages: Boolean,
    val localDate: String,
    val planCode: String,
    val serverTs: Long,
    val syncedServerMs: Long = 0L,
    val syncedElapsedMs: Long = 0L,
    val nextExpireAt: Long = 0L,
    val expiringDays: Int = 0,
    val plans: List<DayPlan> = emptyList(),
) {
    /**
     * Vrai si cette licence peut être utilisée localement : jours restants,
     * jour actif présent ou `plan_code` non vide.
     */
    val entitled: Boolean
        get() = daysRemaining > 0 || activeDay != null || planCode.isNotBlank()

    /**
     * All three values must be positive; a body parsed without the two synced keys gets 0 defaults
     * and so never has an anchor.
     */
    fun hasSyncAnchor(): Boolean =
        serverTs > 0L && syncedServerMs > 0L && syncedElapsedMs > 0L

    /**
     * Heure serveur « maintenant » (ms epoch) dérivée de la sync + elapsedRealtime.
     * elapsedRealtime ne dépend pas du changement d'heure murale — on ne lit jamais
     * System.currentTimeMillis() ici.
     */
    fun effectiveNow(nowElapsedMs: Long = SystemClock.elapsedRealtime()): Long {
        if (!hasSyncAnchor()) return 0L
        // Example: with syncedServerMs 1_000_000 and syncedElapsedMs 5_000, a current elapsed
        // value of 65_000 gives a delta of 60_000 and a result of 1_060_000.
        val delta = nowElapsedMs - syncedElapsedMs
        if (delta < 0L) return 0L // reboot : elapsedRealtime repart de zéro
        return syncedServerMs + delta
    }

    /** Le jour actif est encore valable relativement à l'heure serveur synchronisée. */
    fun activeNow(nowElapsedMs: Long = SystemClock.elapsedRealtime()): Boolean {
        val now = effectiveNow(nowElapsedMs)
        // A result of zero means the time is unknown, so the day counts as inactive rather than
        // being checked against epoch zero.
        if (now <= 0L) return false
        val day = activeDay ?: return false
        return day.isActive(now)
    }

    /** Jours (arrondis au supérieur) avant nextExpireAt, sur la base de la sync horaire. */
    fun expireInDays(nowElapsedMs: Long = SystemClock.elapsedRealtime()): Int? {
        if (nextExpireAt <= 0L) return null
        val now = effectiveNow(nowElapsedMs)
        if (now <= 0L) return null
        // nextExpireAt is in seconds and now is in milliseconds, hence the scaling by 1000.
        val diffMs = nextExpireAt * 1000L - now
        if (diffMs <= 0L) return 0
        val dayMs = 24L * 3600L * 1000L
        // Ceiling division: 1 ms left gives 1 day, exactly 86_400_000 ms gives 1, and 86_400_001
        // ms gives 2.
        return ((diffMs + dayMs - 1L) / dayMs).toInt()
    }

    companion object {
        const val KEY_SYNC_SERVER_MS   = "_synced_server_ms"
        const val KEY_SYNC_ELAPSED_MS  = "_synced_elapsed_ms"

        /** Plans par défaut. */
        val DEFAULT_PLANS: List<DayPlan> = listOf(
            DayPlan("day_3",  3,  200),
            DayPlan("day_5",  5,  300),
            DayPlan("day_10", 10, 500),
            DayPlan("day_30", 30, 1000),
        )

        /**
         * Values below 100_000_000_000 are treated as seconds and scaled, for example
         * 1_700_000_000 becomes 1_700_000_000_000. Larger values are returned unchanged, and
         * values of zero or below become 0.
         */
        internal fun epochToMillis(raw: Long): Long =
            if (raw <= 0L) 0L else if (raw < 100_000_000_000L) raw * 1000L else raw

        internal fun parsePlans(body: JSONObject?): List<DayPlan> {
            // A missing plans array yields an empty list, not DEFAULT_PLANS.
            val arr = body?.optJSONArray("plans") ?: return emptyList()
            val out = ArrayList<DayPlan>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val code = o.optString("code").trim()
                val days = o.optInt("days", 0)
                val cents = o.optInt("price_cents", 0)
                if (code.isNotEmpty() && days > 0 && cents > 0) {
                    // For a duplicate code only the first valid entry is kept.
                    if (out.none { it.code == code }) {
                        out.add(DayPlan(code, days, cents))
                    }
                }
            }
            // The sort is stable, so plans with equal day counts keep their order from the input.
            return out.sortedBy { it.days }
        }

        fun parse(body: JSONObject?): DaySnapshot? {
            body ?: return null
            // Any body whose billing_mode is not exactly "day" yields null.
            if (body.optString("billing_mode") != "day") return null
            val activeJson = body.optJSONObject("active_day")
            val active = activeJson?.let {
                // A missing unlimited flag defaults to true, as unlimited_pages does below.
                ActiveDay(
                    localDate = it.optString("local_date"),
                    expiresAt = it.optLong("expires_at", 0L),
                    expiresAtUtc = it.optString("expires_at_utc"),
                    pagesUsed = it.optInt("pages_used", 0),
                    pagesLimit = it.optInt("pages_limit", 0),
                    unlimited = it.optBoolean("unlimited", true),
                )
            }
            // Missing numeric fields become 0 and missing strings become empty, so entitled
            // reflects only what the body actually carried.
            return DaySnapshot(
                billingMode = "day",
                daysRemaining = body.optInt("days_remaining", 0),
                daysTotal = body.optInt("days_total", 0),
                daysUsed = body.optInt("days_used", 0),
                activeDay = active,
                activeDayExpiresAt = body.optLong("active_day_expires_at", 0L),
                unlimitedPages = body.optBoolean("unlimited_pages", true),
                localDate = body.optString("local_date"),
                planCode = body.optString("plan_code"),
                serverTs = body.optLong("server_ts", 0L),
                syncedServerMs = body.optLong(KEY_SYNC_SERVER_MS, 0L),
                syncedElapsedMs = body.optLong(KEY_SYNC_ELAPSED_MS, 0L),
                nextExpireAt = body.optLong("next_expire_at", 0L),
                expiringDays = body.optInt("expiring_days", 0),
                plans = parsePlans(body),
            )
        }
    }
}
