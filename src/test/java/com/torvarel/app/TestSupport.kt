/*
 * Shared helpers of the Robolectric tests: the rule that starts the local backend stand-in before
 * the activity, the compose rule of MainActivity, waiting for a text, and a screenshot of every
 * window on screen.
 */
package com.torvarel.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.torvarel.stubs.BackendStub
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import java.io.File
import java.net.URL

/**
 * Starts the backend and update server stand-in (once per JVM) before the rules it wraps, offering
 * [updateVersion]: by default the app's own, so that in a test of another job no update prompt
 * pops up at a moment that the network decides.
 */
fun backendRule(updateVersion: String = "1.0.0"): TestRule = TestRule { base: Statement, _: Description ->
    object : Statement() {
        override fun evaluate() {
            URL(BackendStub.ensureStarted() + "/stub/update?version=" + updateVersion).readText()
            base.evaluate()
        }
    }
}

/** The compose rule of MainActivity, whose coroutines go on in the main thread (MainThreadTestDispatcher). */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule() = createAndroidComposeRule<MainActivity>(object : MainThreadTestDispatcher() {})

/** Waits (advancing the test clock) until a node with [text] exists. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}

/** Draws every window root (activity, dialogs, sheets) onto one bitmap and writes it as PNG. */
fun screenshot(file: File) {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
    val roots = views.filterIsInstance<View>().filter { it.isShown && it.width > 0 }
    val w = roots.maxOf { it.width }
    val h = roots.maxOf { it.height }
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.BLACK)
    roots.forEachIndexed { i, v ->
        // Robolectric does not place sub-windows: dim behind them and centre them by hand.
        if (i > 0) canvas.drawColor(Color.argb(150, 0, 0, 0))
        canvas.save()
        canvas.translate(((w - v.width) / 2).toFloat(), ((h - v.height) / 2).toFloat())
        v.draw(canvas)
        canvas.restore()
    }
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
