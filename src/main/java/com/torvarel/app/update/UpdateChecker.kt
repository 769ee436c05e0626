/*
 * Asks a JSON endpoint whether a newer app build exists and, if one does, fetches the package into
 * the app cache. checkDetailed sends a GET and passes the body to parseUpdate. parseUpdate
 * compares dotted versions with compareVersions, works out the forced flag, and may confirm the
 * advertised size with a HEAD request before wrapping everything in an UpdateInfo. download takes
 * that UpdateInfo and reuses a verified cached file or resumes a partial one through HTTP Range.
 * It then streams with cancellation checks, verifies SHA-256 and renames the partial into place.
 * All network work blocks the calling thread, and the only state kept between calls is the files
 * under the cache directory.
 */
package com.torvarel.app.update

import android.content.Context
import android.os.Build
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Checks for app updates and downloads the APK.
 * Network calls block; run them off the main thread.
 */
object UpdateChecker {

    /** Manifest URL; the `torvarel.update.endpoint` system property overrides it (local stand-in). */
    val ENDPOINT: String =
        System.getProperty("torvarel.update.endpoint") ?: "https://updates.example/app/latest.json"
    /** Message of the [IOException] thrown when the package does not fit in the free space. */
    const val ERR_NO_SPACE = "no_space"

    /**
     * Applied separately to connecting and to each read, so a stalled stream fails after ten
     * seconds without data, not after ten seconds in total.
     */
    private const val TIMEOUT_MS = 10000
    /**
     * Buffer size shared by the download loop and the hash reader; it also sets how often
     * cancellation is polled during a download.
     */
    private const val CHUNK = 65536
    /**
     * Status a server returns when the requested Range start lies beyond the end of the resource.
     */
    private const val HTTP_RANGE_NOT_SATISFIABLE = 416

    /**
     * Before API 24 only the Int getter exists, so lengths above Int.MAX_VALUE cannot be
     * represented there; both getters yield -1 when the server sends no length.
     */
    private fun HttpURLConnection.lengthOrUnknown(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) contentLengthLong
        else contentLength.toLong()

    /** Content length of [url] via HEAD; -1 on a non-2xx response, 0 when the request fails or
     *  the response gives no length.
     *  Used to verify that the download target has the size the manifest promises. */
    private fun remoteSize(url: String): Long = runCatching {
        val c = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            requestMethod = "HEAD"
            // Redirects are followed so the size comes from the final location, the same one the
            // GET in download ends up at.
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", "TorvaRel-Android")
        }
        // The finally disconnects even when responseCode throws; runCatching turns that throw into
        // 0, which parseUpdate treats as "could not verify" rather than as a failure.
        try {
            if (c.responseCode in 200..299) c.lengthOrUnknown().coerceAtLeast(0L)
            else -1L  // -1 = hard failure
        } finally { c.disconnect() }
    }.getOrDefault(0L)

    /**
     * Three-way manual check. Only a parsed payload that says the app is current
     * reports [UpdateCheckResult.UpToDate]; any request error, non-200 response,
     * unparsable JSON or missing version/url is [UpdateCheckResult.Failed].
     */
    fun checkDetailed(currentVersion: String): UpdateCheckResult {
        // The outer catch covers URL building, connecting and reading; the early return inside the
        // inner try still runs its finally, so the connection is disconnected on every path.
        return try {
            val conn = (URL(ENDPOINT).openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "TorvaRel-Android")
            }
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return UpdateCheckResult.Failed
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                // JSONObject throws on malformed text; runCatching maps that to Failed, so callers
                // only ever see the three result kinds.
                runCatching { parseUpdate(body, currentVersion) }
                    .getOrElse { UpdateCheckResult.Failed }
            } finally {
                conn.disconnect()
            }
        } catch (e: Throwable) {
            UpdateCheckResult.Failed
        }
    }

    /** Parses a latest.json payload; [UpdateCheckResult.Failed] when required fields are missing. */
    private fun parseUpdate(body: String, currentVersion: String): UpdateCheckResult {
        // optString returns an empty string for absent keys, which is why the checks below test
        // for emptiness.
        val json = JSONObject(body)
        val remoteVersion = json.optString("version")
        val url = json.optString("url")
        if (remoteVersion.isEmpty()) return UpdateCheckResult.Failed
        if (url.isEmpty()) return UpdateCheckResult.Failed

        // Equal or older remote versions stop here, so min_supported and the size probe are
        // consulted only when an update exists. Example: remote 1.4 against current 1.4.0 compares
        // as 0, giving UpToDate.
        if (compareVersions(remoteVersion, currentVersion) <= 0) return UpdateCheckResult.UpToDate

        // min_supported: if the current version is below it — force update (skipped when absent)
        val minSupported = json.optString("min_supported").trim()
        // Example: current 1.2 with min_supported 1.3 compares as negative, so the update is
        // forced even when the payload's force flag is false.
        val forcedByMin = minSupported.isNotEmpty() && compareVersions(currentVersion, minSupported) < 0
        // An absent or non-positive size skips the probe below and later disables the size checks
        // in download.
        val sizeBytes = json.optLong("size_bytes", 0L)
        if (sizeBytes > 0L) {
            // Costs an extra round trip during the check; a result of 0 (request threw, or length
            // reported as 0 or not at all) falls through without rejecting.
            val actual = remoteSize(url)                        // follows redirects
            if (actual == -1L) return UpdateCheckResult.Failed  // non-2xx response
            if (actual > 0L && actual != sizeBytes) return UpdateCheckResult.Failed
            // actual == 0: size could not be determined — cannot verify; the SHA-256
            // checked on download stays authoritative
        }

        // sha256 may be empty here; download then skips hash verification and tags the file name
        // with nohash.
        return UpdateCheckResult.Available(
            UpdateInfo(
                version = remoteVersion,
                url = url,
                sha256 = json.optString("sha256"),
                sizeBytes = sizeBytes,
                force = json.optBoolean("force", false) || forcedByMin,
            )
        )
    }

    /**
     * Downloads the APK into cacheDir/updates, reporting progress 0..100 and the
     * downloaded byte count read from the wire.
     *
     * Resumable: the bytes accumulate in a stable `…<hash>.apk.part`; if the server
     * honors `Range` (206) the download continues, otherwise (200) it restarts from
     * zero. Checks [isCancelled] every 64 KB. Verifies SHA-256 when provided; a first
     * mismatch deletes the `.part` and retries once from scratch (`retried`), a second
     * one throws.
     * Before every fetch the found package is verified by size+hash; when invalid, it
     * is deleted and re-downloaded. A free-space preflight throws [ERR_NO_SPACE]
     * before starting. On a cancellation the partial is deleted.
     */
    suspend fun download(
        context: Context,
        info: UpdateInfo,
        onProgress: (percent: Int, bytesDone: Long, total: Long) -> Unit,
        isCancelled: () -> Boolean,
        retried: Boolean = false,
    ): File {
        // The mkdirs result is ignored; if the directory cannot be created, opening the
        // FileOutputStream later throws.
        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        // Hash in the name → two DIFFERENT packages with the same version number
        // never overwrite each other.
        val hashTag = info.sha256.trim().lowercase(Locale.US).take(12).ifEmpty { "nohash" }
        // The name uses the first 12 characters of the lowercased hash, and the .part file shares
        // the same stem, so a resume always continues the same package.
        val target = File(dir, "TorvaRel-${info.version}-$hashTag.apk")
        val partial = File(dir, "TorvaRel-${info.version}-$hashTag.apk.part")

        // Cache hit → reported by the size known upfront (bytesDone=total=file.length()).
        if (target.isFile && target.length() > 0L) {
            // cacheValid combines both checks. An unknown size or empty hash skips
            // that test, so with neither known any non-empty file counts as valid.
            val cacheValid = info.sha256.trim().lowercase(Locale.US).let { exp ->
                val sizeOk = info.sizeBytes <= 0 || target.length() == info.sizeBytes
                val hashOk = exp.isEmpty() || sha256(target) == exp
                sizeOk && hashOk
            }
            if (cacheValid) { onProgress(100, target.length(), target.length()); return target }
            // The cached file failed verification, so it is removed and the flow continues into a
            // fresh or resumed fetch.
            target.delete()
        }

        // Resume from the in-progress bytes — only if they can't exceed the package size.
        var resumeFrom = if (partial.isFile) partial.length() else 0L
        // Example: sizeBytes 1000 and a 1200-byte .part means the .part is deleted and the
        // download restarts; a .part of exactly 1000 bytes is kept.
        if (info.sizeBytes > 0 && resumeFrom > info.sizeBytes) { partial.delete(); resumeFrom = 0L }

        // Free-space preflight (only meaningful when the package size is known).
        if (info.sizeBytes > 0) {
            // Example: a 50 MB package with 20 MB already on disk needs 30 MB, and the check
            // demands 30 MB plus 1 MiB of headroom to be usable in the cache directory.
            val need = (info.sizeBytes - resumeFrom).coerceAtLeast(0L)
            if (context.cacheDir.usableSpace < need + (1L shl 20)) throw IOException(ERR_NO_SPACE)
        }

        // Declared outside the try so the finally can disconnect whatever was opened, even if
        // setup throws midway.
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(info.url).openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                requestMethod = "GET"
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "TorvaRel-Android")
                // The open-ended range asks for everything from the first missing byte onward.
                if (resumeFrom > 0) setRequestProperty("Range", "bytes=$resumeFrom-")
            }
            // Reading responseCode sends the request; any I/O error here escapes to the caller and
            // leaves the .part untouched for a later resume.
            val code = conn.responseCode
            if (code == HTTP_RANGE_NOT_SATISFIABLE) {
                // The .part is past the end of the current file (already complete or
                // changed server-side) → drop it so the next attempt restarts from zero.
                partial.delete()
                throw IOException("HTTP $code")
            }
            // Besides deleting the file, resumeFrom drops to 0 so the stream opens without append
            // and received counts from the start of the full body.
            if (resumeFrom > 0 && code == HttpURLConnection.HTTP_OK) {
                // The server ignored Range and returned the whole file → restart from zero.
                partial.delete(); resumeFrom = 0L
            } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw IOException("HTTP $code")
            }

            // Full package size: on a 206 the resume offset plus the remaining length;
            // -1 when the server reports no length.
            val total = when {
                code == HttpURLConnection.HTTP_PARTIAL ->
                    conn.lengthOrUnknown().let { if (it < 0) -1L else resumeFrom + it }
                else -> conn.lengthOrUnknown()  // unknown → -1
            }
            var received = resumeFrom
            // Starting at -1 guarantees the first computed percentage is reported; after that,
            // onProgress fires only when the integer percent changes.
            var lastPct = -1
            val append = resumeFrom > 0L
            // Append mode keeps the bytes already on disk when resuming; otherwise the file is
            // truncated.
            val output = FileOutputStream(partial, append)
            conn.inputStream.use { input ->
                output.use { out ->
                    val buf = ByteArray(CHUNK)
                    while (true) {
                        // Checked every chunk so a user cancel lands promptly.
                        if (isCancelled()) {
                            // Caught below so the .part is deleted before the exception is
                            // rethrown.
                            throw CancellationException("update cancelled")
                        }
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        received += n
                        if (total > 0) {
                            // Example: 25 MB received of 50 MB gives 50. Long arithmetic keeps
                            // received * 100 from overflowing, and coerceIn caps the value if more
                            // bytes arrive than announced.
                            val pct = (received * 100 / total).toInt().coerceIn(0, 100)
                            if (pct != lastPct) { lastPct = pct; onProgress(pct, received, total) }
                        }
                    }
                }
            }
            // A zero-byte completion is rejected before hashing or renaming, so an empty body
            // never becomes the cached target.
            if (received <= 0L) throw IOException("empty package")

            val expected = info.sha256.trim().lowercase(Locale.US)
            if (expected.isNotEmpty()) {
                val actualSha = sha256(partial)
                if (actualSha != expected) {
                    partial.delete()
                    // A mismatch usually means a corrupt .part. Re-download from scratch once.
                    if (!retried) {
                        // The .part is already gone, so the recursive call sends a fresh request
                        // without Range. With retried set to true, a second mismatch reaches the
                        // throw below.
                        return download(context, info, onProgress, isCancelled, retried = true)
                    }
                    throw IOException("SHA-256 mismatch")
                }
            }
            // If the rename fails, copying with overwrite and then deleting the .part reaches the
            // same end state.
            if (!partial.renameTo(target)) { partial.copyTo(target, overwrite = true); partial.delete() }
            // With an unknown length the final report uses received as the total, so the caller
            // still sees a consistent 100%.
            onProgress(100, received, if (total > 0) total else received)
            target
        } catch (ce: CancellationException) {
            partial.delete()   // an honest user cancel restarts from zero next time
            throw ce
        } finally {
            // Safe call because the exception may come before conn is assigned.
            conn?.disconnect()
        }
        // Other transport and storage errors keep the partial, so the next attempt
        // resumes instead of refetching everything.
    }

    /**
     * Streams the file in CHUNK-sized pieces so a large package is never held in memory at once.
     */
    private fun sha256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buf = ByteArray(CHUNK)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // Produces lowercase two-digit hex per byte, matching the trimmed, lowercased manifest
        // hash it is compared against.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Positive when a > b, negative when a < b, 0 when equal. Splits by ".";
     * non-numeric and missing parts count as 0, so trailing zeros are treated as equal.
     */
    internal fun compareVersions(a: String, b: String): Int {
        // Example: "1.10" against "1.9" becomes [1,10] against [1,9] and returns 1, so the order
        // is numeric, not textual; a part such as "2-beta" parses as 0.
        val pa = a.split(".").map { it.toIntOrNull() ?: 0 }
        val pb = b.split(".").map { it.toIntOrNull() ?: 0 }
        val n = maxOf(pa.size, pb.size)
        for (i in 0 until n) {
            val x = pa.getOrElse(i) { 0 }
            val y = pb.getOrElse(i) { 0 }
            // Returns the raw difference of the first unequal parts, so only its sign carries
            // meaning.
            if (x != y) return x - y
        }
        return 0
    }
}
