/*
 * Sends the daily-pass backend calls as blocking JSON POSTs and reduces each reply to a Result.
 * Three actions take their fields from DayPassContract via jsonOf, while activate builds its body
 * inline. All four go through post, the only method that touches the network, and they share no
 * state.
 */
package com.torvarel.app.net

import com.torvarel.app.licensing.DayPassContract
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.TimeZone
import kotlin.text.Charsets

/**
 * Minimal backend client for the daily-pass flow using plain
 * HttpURLConnection. All calls return a [Result.ok] flag plus the parsed JSON
 * (or null on a transport error).
 */
object Api {

    /**
     * @param ok   the HTTP transaction was a 2xx AND the body carried `ok: true`.
     * @param body the parsed JSON body, or null if the response wasn't JSON / the
     *             transport failed outright.
     */
    data class Result(val ok: Boolean, val body: JSONObject?)

    /**
     * Joined to each path by plain concatenation, so it carries no trailing slash. The system
     * property `torvarel.backend` overrides it (local stand-in server); it is read once, when this
     * object is first used.
     */
    private val BASE = System.getProperty("torvarel.backend") ?: "https://www.backend.example"

    // The wire format (field names/values) is defined once in DayPassContract.

    /**
     * Create an external checkout session for [plan]. [tz] is the device
     * timezone ID.
     */
    fun createCheckout(plan: String, machine: String, tz: String = TimeZone.getDefault().id): Result =
        post("/app-api.php?action=checkout", jsonOf(DayPassContract.checkoutFields(plan, machine, tz)))

    /** Activate a paid order ref for [machine]. */
    fun activate(order: String, machine: String): Result {
        // Only the order ref and machine id go out; no timezone is sent for this action.
        val body = JSONObject().put("order", order).put("machine_id", machine)
        return post("/app-api.php?action=activate", body)
    }

    /**
     * Fetch day-pass status for [machine], sending [orderRef] and the device
     * timezone [tz].
     */
    fun dayStatus(machine: String, orderRef: String = "", tz: String = TimeZone.getDefault().id): Result =
        post("/app-api.php?action=day_status", jsonOf(DayPassContract.statusFields(machine, orderRef, tz)))

    /** Activate the day pass for [machine]. */
    fun dayActivate(machine: String, orderRef: String = "", tz: String = TimeZone.getDefault().id): Result =
        post("/app-api.php?action=day_activate", jsonOf(DayPassContract.activateFields(machine, orderRef, tz)))

    /**
     * Values are put as strings; an empty map gives an empty JSON object.
     */
    private fun jsonOf(fields: Map<String, String>): JSONObject =
        JSONObject().apply { fields.forEach { (k, v) -> put(k, v) } }

    /**
     * POST [payload] as JSON to [path]. Returns [Result]([Result.ok] iff a 2xx
     * response carried `ok: true`, [Result.body] the parsed JSON or null). Any
     * transport failure (no network, timeout, …) is a non-ok result with a null
     * body.
     */
    private fun post(path: String, payload: JSONObject): Result = try {
        val conn = (URL(BASE + path).openConnection() as HttpURLConnection).apply {
            // A call blocks its thread for up to 8 s while connecting and up to 12 s waiting on
            // each read.
            connectTimeout = 8000
            readTimeout = 12000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
        }
        // responseCode is what sends the request, so the body is written and closed first.
        conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
        val code = conn.responseCode
        // Non-2xx responses are read from the error stream.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        // errorStream can be null, and a missing or empty body becomes an empty string.
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        // An empty or non-JSON body, such as an HTML error page, fails to parse and leaves body
        // null.
        val body: JSONObject? = runCatching { JSONObject(text) }.getOrNull()
        // OK only on a 2xx AND an explicit body "ok":true — a non-2xx response
        // (even one whose JSON happens to carry ok:true) must NOT be treated as
        // success. A non-JSON body (body==null) or a false/absent "ok" is not OK.
        val ok = (code in 200..299) && (body?.optBoolean("ok", false) == true)
        Result(ok, body)
    } catch (e: Throwable) {
        // Any exception, from a bad URL to a timeout, gives ok false with a null body, which is
        // how callers tell a transport failure from a refused request.
        Result(false, null)
    }
}
