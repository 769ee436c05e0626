/*
 * Persists the ledger, a pending order and a clock ratchet in one private SharedPreferences file.
 * save writes the ledger as JSON and load rebuilds it. trustedToday reads and advances the
 * ratchet, and the pending-order helpers keep a separate string. All writes use apply, so they are
 * queued asynchronously and may not be on disk when the call returns.
 */
package com.torvarel.app.licensing

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Stores the accumulated ledger ([LicenceState]) on-device as a JSON blob keyed by
 *  `state` in SharedPreferences. */
object LicenceStore {
    private const val PREFS = "torvarel_licence"
    private const val KEY_STATE = "state"

    // Back-date-proof ratchet: `seen_wall_ms` = the last stored trusted wall time,
    // `seen_elapsed_ms` = the elapsedRealtime recorded with it.
    private const val KEY_SEEN_WALL_MS = "seen_wall_ms"
    private const val KEY_SEEN_ELAPSED_MS = "seen_elapsed_ms"

    /** Back-date-proof "today" as yyyy-MM-dd (device time zone). A rewound device
     *  clock can't move it back: the stored wall time is advanced by the
     *  [android.os.SystemClock.elapsedRealtime] passed since it was recorded, and the
     *  larger of that and the current wall clock is used. The stored point is only
     *  rewritten when it is first set or has moved by more than an hour. */
    fun trustedToday(context: Context): String {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val wall = System.currentTimeMillis()
        val elapsed = android.os.SystemClock.elapsedRealtime()
        val storedWall = p.getLong(KEY_SEEN_WALL_MS, 0L)
        val storedElapsed = p.getLong(KEY_SEEN_ELAPSED_MS, 0L)
        // Advance the stored wall time by the elapsed realtime since it was recorded
        // (after a reboot elapsed restarts, so only the stored wall time counts).
        val advanced = if (storedWall > 0L)
            // For example, stored wall W with elapsed 1,000,000 and current elapsed 8,200,000
            // gives W plus two hours even if the wall clock was set back a day. An elapsed below
            // the stored one, as after a reboot, keeps W.
            maxOf(storedWall, if (elapsed >= storedElapsed) elapsed - storedElapsed + storedWall else storedWall)
        else 0L
        val ratcheted = maxOf(wall, advanced)
        // Small moves are not written, so the same stored pair is reused until the ratcheted time
        // passes it by more than an hour.
        if (storedWall == 0L || ratcheted - storedWall > 3_600_000L) {
            p.edit().putLong(KEY_SEEN_WALL_MS, ratcheted).putLong(KEY_SEEN_ELAPSED_MS, elapsed).apply()
        }
        // Uses the default time zone, so the day can differ from the UTC date.
        return java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            .format(java.util.Date(ratcheted))
    }

    fun load(context: Context): LicenceState? {
        val s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_STATE, null) ?: return null
        // Malformed JSON makes load return null, the same as no saved ledger; missing fields read
        // as empty strings or 0.
        return runCatching {
            val o = JSONObject(s)
            val arr = o.optJSONArray("periods") ?: JSONArray()
            val periods = (0 until arr.length()).map { i ->
                val p = arr.getJSONObject(i)
                Period(p.optString("start"), p.optString("end"),
                    p.optInt("pages"), p.optInt("used"))
            }
            LicenceState(o.optString("plan"), periods,
                o.optString("order", ""), o.optString("issued", ""))
        }.getOrNull()
    }

    fun save(context: Context, state: LicenceState) {
        val arr = JSONArray()
        // Each period's JSON comes from Period.toJson, and load reads start, end, pages and used,
        // so the keys must match for a ledger to survive a round trip.
        state.periods.forEach { arr.put(it.toJson()) }
        val o = JSONObject()
            .put("plan", state.plan).put("periods", arr)
            .put("order", state.order).put("issued", state.issued)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_STATE, o.toString()).apply()
    }

    fun clear(context: Context) {
        // Removes every key in the file, including the ratchet and the pending order, so
        // trustedToday then starts again from the current wall clock.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    // An order awaiting verification, kept under its own key.
    private const val KEY_PENDING = "pending_order"

    /**
     * Returns an empty string when nothing is pending.
     */
    fun pendingOrder(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PENDING, "") ?: ""

    fun savePendingOrder(context: Context, order: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_PENDING, order).apply()
    }

    fun clearPendingOrder(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().remove(KEY_PENDING).apply()
    }
}
