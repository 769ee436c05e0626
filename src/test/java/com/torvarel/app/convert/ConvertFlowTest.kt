/*
 * The Convert tab as a user drives it: pick two statements in the system picker, parse them, see
 * both results, swipe back home, find the task in Recent after a restart, open it, delete it; and
 * a pick that returns nothing.
 */
package com.torvarel.app.convert

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.StatementPdf
import com.torvarel.app.backendRule
import com.torvarel.app.mainActivityRule
import com.torvarel.app.screenshot
import com.torvarel.app.storage.LocalStats
import com.torvarel.app.storage.StatementStore
import com.torvarel.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConvertFlowTest {
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backendRule()).around(compose)

    /** Taps [text] to open the system picker and answers it with [result] and [data]. */
    private fun answerPicker(text: String, result: Int, data: Intent?) {
        compose.onNodeWithText(text).performScrollTo().performClick()
        // Lets the click's picker launch be recorded before the shadow is asked for it.
        compose.waitForIdle()
        val shadow = shadowOf(compose.activity)
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Delivers [result] and [data] to the activity as the picker's answer to that same
        // request.
        shadow.receiveResult(request.intent, result, data)
    }

    /**
     * Takes screenshots only when the convert.shots system property is set, so a normal run writes
     * no images.
     */
    private fun shot(name: String) {
        if (System.getProperty("convert.shots") != null) screenshot(File("target/convert-$name.png"))
    }

    @Test
    fun pickParseReopenAndDeleteTask() {
        val ctx = compose.activity
        // March has 2 pages × 4 rows = 8 rows, and April has 2 × 6 = 12 rows, with seed 2 giving
        // other amounts; together that is 4 pages and 20 rows, the numbers checked below.
        val a = File(ctx.cacheDir, "march.pdf").also { StatementPdf.write(it, pages = 2, rowsPerPage = 4) }
        val b = File(ctx.cacheDir, "april.pdf").also { StatementPdf.write(it, pages = 2, rowsPerPage = 6, seed = 2) }
        compose.waitForText("Tap to choose a statement PDF")

        // A multi-file pick arrives as ClipData, with one URI item per chosen file.
        val two = Intent().apply {
            clipData = ClipData.newRawUri(null, Uri.fromFile(a)).apply { addItem(ClipData.Item(Uri.fromFile(b))) }
        }
        answerPicker("Tap to choose a statement PDF", Activity.RESULT_OK, two)
        compose.waitForText("Statement selected")
        shot("picked")
        compose.onNodeWithText("Start parsing").performClick()
        compose.waitForText("2 files will be parsed on this device. Nothing is uploaded.")
        shot("confirm")
        // The confirm dialog has its own Start parsing button, and matching only inside a dialog
        // avoids the screen's button with the same text.
        compose.onNode(hasText("Start parsing") and hasAnyAncestor(isDialog())).performClick()
        // Parsing runs on the device, so this wait gets a longer timeout than the default 20
        // seconds.
        compose.waitForText("All files parsed", timeoutMs = 120_000)
        shot("parsed")
        compose.onNodeWithText("2 pages · 8 rows").assertExists()
        compose.onNodeWithText("2 pages · 12 rows").assertExists()
        compose.onNodeWithText("2 files · 20 rows").assertExists()

        // Both files form one task, and their ids are kept to check StatementStore after the
        // delete.
        val task = LocalStats.tasks(ctx).single()
        assertEquals(listOf(8, 12), task.files.map { it.rows })
        val ids = task.files.map { it.id }

        // Swiping right steps back: out of the results to the picked files, then home.
        compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeRight() }
        compose.waitForText("Statement selected")
        compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeRight() }
        compose.waitForText("Tap to choose a statement PDF")

        // A new activity starts from what LocalStats and StatementStore keep.
        compose.activityRule.scenario.recreate()
        // The Recent entry is zero-padded: task.no 3 gives TASK 03.
        compose.waitForText("TASK %02d".format(task.no))
        compose.onNodeWithText("2 files · 4 pages · 20 rows · PDF").assertExists()
        compose.onNodeWithText("TASK %02d".format(task.no)).performScrollTo()
        shot("recent")
        compose.onNodeWithText("TASK %02d".format(task.no)).performClick()
        // Proofreading is full screen: the tab bar goes away once the task's documents are loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Quota")).fetchSemanticsNodes().isEmpty() }
        // The task's stored documents must load rather than fall back to the unavailable message.
        compose.onAllNodes(hasText("This record is no longer available")).fetchSemanticsNodes().let { assertEquals(0, it.size) }

        // Recreating leaves proofreading and comes back to the Convert home, with the task in
        // Recent.
        compose.activityRule.scenario.recreate()
        compose.waitForText("TASK %02d".format(task.no))
        // Deleting the task must empty Recent and also remove each file's stored statement.
        compose.onNodeWithText("✕").performScrollTo().performClick()
        compose.waitForText("No conversions yet — pick a PDF to start.")
        assertEquals(emptyList<Any>(), LocalStats.tasks(ctx))
        ids.forEach { assertNull(StatementStore.load(ctx, it)) }
    }

    @Test
    fun pickThatReturnsNothingSaysPickFailed() {
        compose.waitForText("Tap to choose a statement PDF")
        // A cancelled pick with no data is reported with the no-picker message, and the home
        // screen stays as it was.
        answerPicker("Add several statements at once", Activity.RESULT_CANCELED, null)
        compose.waitForText("No system file picker found on this device")
        compose.onNodeWithText("Tap to choose a statement PDF").assertExists()
    }
}
