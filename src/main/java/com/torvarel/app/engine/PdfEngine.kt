/*
 * Runs PDF parsing and file export inside a hidden WebView page and turns its JavaScript callbacks
 * into suspending results. A parse registers the input file under a random token, which the
 * `/local/` path handler then serves to the page. It then invokes the page on the main thread and
 * waits on a deferred that a Bridge callback completes. Every call first waits for the page's
 * one-time ready signal. Parse callbacks carry a request id, so that only the latest parse's
 * progress, result or error is accepted.
 */
package com.torvarel.app.engine

import android.content.Context
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * Embedded PDF engine, backed by a hidden WebView running the bundled
 * `engine/index.html` page.
 *
 * Input PDFs are served to the page over HTTPS via a WebViewAssetLoader `local` path
 * handler, and the page's `StmtEngine.parse` returns the parsed result as JSON.
 *
 * JS → native callbacks flow through `AndroidBridge` @JavascriptInterface methods and
 * are routed back to awaiting coroutines.
 */
class PdfEngine(context: Context) {

    private val appContext = context.applicationContext
    /**
     * Maps served tokens to files; it is written by parse on the caller's thread and read by the
     * path handler on the WebView's loading thread.
     */
    private val files = ConcurrentHashMap<String, File>()

    /**
     * Completed once by onReady and never replaced, so readiness happens only once per instance.
     */
    private var readyDeferred = CompletableDeferred<Unit>()
    @Volatile private var requestSeq = 0
    /**
     * Zero means no parse is in flight, and parse ids start at 1, so callbacks for an old or
     * unknown request fail the id check.
     */
    @Volatile private var activeParseId = 0
    @Volatile private var parseDeferred: CompletableDeferred<JSONObject>? = null
    private var progressCallback: ((no: Int, total: Int) -> Unit)? = null
    private var exportDeferred: CompletableDeferred<String>? = null

    private val localHandler = WebViewAssetLoader.PathHandler { path ->
        val token = path.removePrefix("/")
        // Strips a leading slash if present, so the key matches the token registered by parse,
        // e.g. "3f2a….pdf".
        val f = files[token]
        if (f != null && f.exists()) {
            WebResourceResponse("application/pdf", "UTF-8", FileInputStream(f))
        } else {
            // An unknown or already-removed token gets an empty response instead of null, so the
            // request never falls through to the network.
            WebResourceResponse("text/plain", "UTF-8", ByteArrayInputStream(ByteArray(0)))
        }
    }

    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
        .addPathHandler("/local/", localHandler)
        .build()

    /** Hidden WebView hosting the engine page. */
    val webView: WebView = WebView(context).apply {
        settings.apply {
            @Suppress("SetJavaScriptEnabled")
            javaScriptEnabled = true
            domStorageEnabled = true
            // With file and content access off, the page reaches files only through the asset
            // loader's handlers.
            allowFileAccess = false
            allowContentAccess = false
        }
        setBackgroundColor(0x00000000)
        overScrollMode = WebView.OVER_SCROLL_NEVER
    }

    init {
        webView.webViewClient = object : WebViewClientCompat() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                assetLoader.shouldInterceptRequest(request.url)

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {}
            override fun onPageFinished(view: WebView, url: String?) {}
        }
        webView.addJavascriptInterface(Bridge(), "AndroidBridge")
        // The page loads from the asset loader's https domain, so every request it makes passes
        // through shouldInterceptRequest.
        webView.loadUrl("https://appassets.androidplatform.net/assets/engine/index.html")
    }

    /** Suspends until the engine page reports it is ready, failing after 20 seconds. */
    suspend fun awaitReady() {
        withTimeout(20_000) { readyDeferred.await() }
    }

    /**
     * Parse a PDF file through the engine page and return its JSON result.
     * [onProgress] reports per-page progress while the engine works.
     */
    suspend fun parse(file: File, maxPages: Int, onProgress: ((no: Int, total: Int) -> Unit)?): JSONObject {
        awaitReady()
        // Each parse takes the next id, e.g. 1 then 2; once the second starts, late callbacks
        // tagged 1 are ignored.
        val reqId = ++requestSeq
        activeParseId = reqId
        progressCallback = onProgress
        // A dash-free UUID plus ".pdf" holds only hex digits, so it embeds in the quoted URL below
        // without escaping.
        val token = UUID.randomUUID().toString().replace("-", "") + ".pdf"
        files[token] = file
        val d = CompletableDeferred<JSONObject>()
        parseDeferred = d
        try {
            val url = "https://appassets.androidplatform.net/local/$token"
            val js = "StmtEngine.parse('$url', $maxPages, $reqId)"
            withContext(Dispatchers.Main) { webView.evaluateJavascript(js, null) }
            // On timeout this throws, and the finally block still unregisters the file.
            return withTimeout(120_000) { d.await() }
        } finally {
            files.remove(token)
            // Shared state is cleared only if no newer parse has replaced it; otherwise this would
            // wipe the newer call's deferred and callback.
            if (activeParseId == reqId) {
                activeParseId = 0
                parseDeferred = null
                progressCallback = null
            }
        }
    }

    /**
     * Build an export file via the page's StmtEngine.
     * Returns the file bytes base64-encoded.
     */
    suspend fun export(kind: String, rowsJson: String, baseName: String, preset: String = ""): String {
        awaitReady()
        val d = CompletableDeferred<String>()
        // Only the export that most recently set this slot receives onExport or an id-0 error.
        exportDeferred = d
        // JSONObject.quote yields a quoted, escaped string literal that JavaScript accepts, so
        // arbitrary row JSON or names cannot break the call.
        val js = "StmtEngine.exportFile(${JSONObject.quote(kind)},${JSONObject.quote(rowsJson)}," +
            "${JSONObject.quote(baseName)},${JSONObject.quote(preset)})"
        withContext(Dispatchers.Main) { webView.evaluateJavascript(js, null) }
        try {
            return withTimeout(60_000) { d.await() }
        } finally {
            exportDeferred = null
        }
    }

    fun destroy() {
        // Any exception during teardown is discarded.
        runCatching {
            webView.removeJavascriptInterface("AndroidBridge")
            webView.loadUrl("about:blank")
            webView.destroy()
        }
    }

    /** Receives callbacks posted from the page's JavaScript. */
    inner class Bridge {
        @JavascriptInterface
        fun onReady() {
            // Repeated ready signals are ignored.
            if (!readyDeferred.isCompleted) readyDeferred.complete(Unit)
        }

        @JavascriptInterface
        fun onProgress(reqId: Int, no: Int, total: Int) {
            if (reqId != activeParseId) return
            progressCallback?.invoke(no, total)
        }

        @JavascriptInterface
        fun onResult(reqId: Int, json: String) {
            if (reqId != activeParseId) return
            val d = parseDeferred ?: return
            // Malformed JSON fails the awaiting parse with the parsing exception.
            runCatching { JSONObject(json) }
                .onSuccess { if (!d.isCompleted) d.complete(it) }
                .onFailure { if (!d.isCompleted) d.completeExceptionally(it) }
        }

        @JavascriptInterface
        fun onExport(kind: String, base64: String) {
            val d = exportDeferred
            // The kind argument is not checked against the request.
            if (d != null && !d.isCompleted) d.complete(base64)
        }

        @JavascriptInterface
        fun onError(reqId: Int, message: String) {
            // A blank message becomes "engine_error", so the exception always has text.
            val err = IllegalStateException(message.ifBlank { "engine_error" })
            // A request id of 0 marks an export error; anything else belongs to a parse.
            if (reqId == 0) {
                val d = exportDeferred
                if (d != null && !d.isCompleted) d.completeExceptionally(err)
            } else {
                if (reqId != activeParseId) return
                val d = parseDeferred
                if (d != null && !d.isCompleted) d.completeExceptionally(err)
            }
        }
    }
}
