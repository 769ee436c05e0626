/*
 * Sends a fire-and-forget heartbeat carrying the device's machine code, platform and app version.
 * heartbeat builds the payload, skips the request entirely when no machine code is available, and
 * drains then closes the connection; appVersion supplies the version string.
 */
package com.torvarel.app.net

import android.content.Context
import com.torvarel.app.licensing.MachineCode
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets

/**
 * Best-effort "app is alive" presence ping.
 *
 * POSTs the device's MachineCode, platform and app version to the presence
 * endpoint. Network failures (offline, timeout, error responses) are swallowed
 * and the response is discarded.
 */
object Presence {

    /** Base from the `torvarel.backend` system property when set (local stand-in server). */
    private val URL_HEARTBEAT =
        (System.getProperty("torvarel.backend") ?: "https://www.backend.example") +
            "/api.php?route=v2/presence/heartbeat"

    /** Platform reported to the backend. */
    private const val PLATFORM = "android"

    /** Connect and read timeout for a single ping. */
    private const val TIMEOUT_MS = 8000

    /** One blocking ping. Best-effort: returns with the result discarded. */
    fun heartbeat(context: Context) {
        // Without a MachineCode there is nothing to report.
        val machine = runCatching { MachineCode.formatted(context) }.getOrDefault("")
        // A thrown error from MachineCode is turned into an empty string, so that case also ends
        // here with no request.
        if (machine.isBlank()) return
        val payload = JSONObject()
            .put("machine_id", machine)
            .put("platform", PLATFORM)
            .put("app_version", appVersion(context))
        // Every failure in connecting, writing or reading is captured and dropped, so heartbeat
        // never throws from the network part.
        runCatching {
            val conn = (URL(URL_HEARTBEAT).openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "DocApp-Android")
            }
            try {
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                // The reply is read to the end only to complete the exchange; a null stream
                // returns early, but finally still disconnects.
                val code = conn.responseCode
                ((if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?: return@runCatching).use { it.readBytes() }
            } finally {
                conn.disconnect()
            }
        }
    }

    /**
     * A missing package or a null versionName both become an empty string.
     */
    private fun appVersion(context: Context): String =
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
}
