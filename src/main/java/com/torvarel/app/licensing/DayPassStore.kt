/*
 * Keeps day-pass state in one private preferences file under three keys: an order string, a
 * snapshot stored as a JSON object, and a JSON array of plans. Snapshots are saved as copies of
 * the server body and read back through DaySnapshot.parse. Plans come from a list or from
 * DaySnapshot.parsePlans, and they load back filtered and sorted by days. Writes use apply, so
 * they are asynchronous, and stored JSON that fails to parse loads as null or an empty list.
 */
package com.torvarel.app.licensing

import android.content.Context
import android.os.SystemClock
import org.json.JSONArray
import org.json.JSONObject

/** Caches the last server day-pass snapshot, the order and the plans in shared preferences. */
object DayPassStore {
    private const val PREFS = "torvarel_day_pass_v1"
    private const val KEY_ORDER = "order"
    private const val KEY_SNAPSHOT = "snapshot"
    private const val KEY_PLANS = "plans"

    fun order(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ORDER, "").orEmpty()

    fun saveOrder(context: Context, order: String) {
        // A blank order never overwrites the stored one, so the last saved order is kept.
        if (order.isBlank()) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_ORDER, order)
            .apply()
    }

    fun saveSnapshot(context: Context, body: JSONObject) {
        val serverMs = DaySnapshot.epochToMillis(body.optLong("server_ts", 0L))
        // Re-parsing makes a new object, so the added underscore keys never change the caller's
        // body.
        val stored = JSONObject(body.toString())
        if (serverMs > 0L) {
            // The elapsedRealtime value counts from boot and ignores wall-clock changes, but it
            // starts over after a reboot.
            stored.put("_synced_server_ms", serverMs)
                .put("_synced_elapsed_ms", SystemClock.elapsedRealtime())
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_SNAPSHOT, stored.toString())
            .apply()
    }

    fun load(context: Context): DaySnapshot? {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SNAPSHOT, null)
            ?: return null
        return runCatching { DaySnapshot.parse(JSONObject(raw)) }.getOrNull()
    }

    fun savePlans(context: Context, plans: List<DayPlan>) {
        // An empty list leaves the stored plans as they are.
        if (plans.isEmpty()) return
        val arr = JSONArray()
        for (p in plans) {
            arr.put(
                JSONObject()
                    .put("code", p.code)
                    .put("days", p.days)
                    .put("price_cents", p.priceCents),
            )
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_PLANS, arr.toString())
            .apply()
    }

    fun savePlansFromBody(context: Context, body: JSONObject?) {
        val plans = DaySnapshot.parsePlans(body)
        if (plans.isNotEmpty()) savePlans(context, plans)
    }

    fun loadPlans(context: Context): List<DayPlan> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PLANS, null)
            ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val code = o.optString("code")
                    val days = o.optInt("days", 0)
                    val price = o.optInt("price_cents", 0)
                    // Entries with a blank code, or with days or price at or below zero, are
                    // dropped; for example, {"code":"A","days":0} is skipped.
                    if (code.isNotBlank() && days > 0 && price > 0) add(DayPlan(code, days, price))
                }
            }.sortedBy { it.days }
        }.getOrDefault(emptyList())
    }
}
