/*
 * Test data of the review and export tests: a parsed statement stored the way startParsing stores
 * one (StatementStore record with its PDF, a Recent task), with a balance difference, a
 * low-confidence row and a row on page 2; and a paid Day Pass written from the test alone.
 */
package com.torvarel.app.review

import android.content.Context
import com.torvarel.app.StatementPdf
import com.torvarel.app.licensing.DayPassStore
import com.torvarel.app.storage.LocalStats
import com.torvarel.app.storage.StatementStore
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import java.io.File

object ReviewSeed {
    const val ID = 1_700_000_000_000L

    /** date, desc, amount, balance, conf, page: the ELECTRIC row's amount misses its balance by 49. */
    val ROWS = listOf(
        listOf("2024-01-02", "SALARY ACME LTD", 250.0, 1250.0, 95, 1),
        listOf("2024-01-03", "GROCERY MART", -37.5, 1212.5, 50, 1),
        listOf("2024-01-04", "ELECTRIC CO BILL", -99.0, 1162.5, 95, 1),
        listOf("2024-01-05", "COFFEE HOUSE", -62.5, 1100.0, 95, 2),
        listOf("2024-01-06", "FUEL STATION", -75.0, 1025.0, 95, 2),
    )

    /** Stores "May.pdf" as parsed document [ID] in Recent task 1. */
    fun statement(context: Context) {
        val pdf = File(context.cacheDir, "seed.pdf").also { StatementPdf.write(it) }
        val rows = JSONArray()
        ROWS.forEachIndexed { i, r ->
            val top = 100.0 + 14 * i
            rows.put(JSONObject().put("page", r[5]).put("raw_text", "${r[0]} ${r[1]} ${r[2]} ${r[3]}")
                .put("bbox", JSONArray(listOf(50.0, top, 530.0, top + 10))).put("conf", r[4])
                .put("account", "12-3456").put("date", r[0]).put("desc", r[1]).put("amount", r[2]).put("balance", r[3]))
        }
        val json = JSONObject().put("pages", 2).put("totalPages", 2).put("rows", rows)
        StatementStore.save(context, ID, "May.pdf", pdf, json)
        LocalStats.addTaskFile(context, 1, System.currentTimeMillis(), ID, "May.pdf", 2, ROWS.size)
    }

    /** Stores the statement before the activity starts, so Recent lists it. */
    fun rule(): TestRule = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                statement(ApplicationProvider.getApplicationContext())
                base.evaluate()
            }
        }
    }

    /** A Day Pass whose day is active for the next hour, as the server's answer would store it. */
    fun paidDay(context: Context) {
        val now = System.currentTimeMillis() / 1000
        DayPassStore.saveSnapshot(context, JSONObject().put("billing_mode", "day").put("days_remaining", 2)
            .put("server_ts", now).put("active_day", JSONObject().put("expires_at", now + 3600)))
    }
}
