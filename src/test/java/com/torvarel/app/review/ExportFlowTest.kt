/*
 * Export as a user drives it from MainActivity: with a Day Pass (written by the test) a stored
 * statement is exported as CSV and as XLSX and each file is opened from the result; without one
 * the gate shows the quota notice, whose "view plans" leaves for the Activate tab.
 */
package com.torvarel.app.review

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.backendRule
import com.torvarel.app.mainActivityRule
import com.torvarel.app.waitForText
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Exports a stored statement through MainActivity's Compose UI. The backend rule, the seed rule
 * and the activity rule run in that order. toFormat opens the seeded task from Recent and steps to
 * the format screen. export picks a kind, accepts the prompt, waits for the result and reads the
 * opened file back through the content resolver. One test saves a Day Pass first; the other,
 * without one, follows the quota notice to the Activate tab.
 */
@RunWith(AndroidJUnit4::class)
class ExportFlowTest {
    /**
     * Held as a field so the helpers can reach its activity and nodes. It is innermost in the
     * chain, so the backend and the seeded statement exist before the activity launches.
     */
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backendRule()).around(ReviewSeed.rule()).around(compose)

    private fun toFormat() {
        compose.waitForText("TASK 01")
        compose.onNodeWithText("TASK 01").performScrollTo().performClick()
        compose.waitForText("TRANSACTIONS")
        compose.onNodeWithText("Export").performClick()
        compose.onNodeWithText("Next: choose format").performClick()
        compose.waitForText("Choose export format")
    }

    /** Exports as [kind], opens the file from the result and returns its bytes. */
    private fun export(kind: String, mime: String): ByteArray {
        compose.onNodeWithText(kind).performClick()
        compose.onNodeWithText("Export").performClick()
        compose.waitForText("Export anyway")
        compose.onNodeWithText("Export anyway").performClick()
        // Engine export can take a while, hence the longer wait.
        compose.waitForText("1 files exported", timeoutMs = 60_000)
        // The exported file takes the seeded "May.pdf" name with the chosen kind as its extension.
        compose.onNodeWithText("May.${kind.lowercase()}").assertExists()
        compose.onNodeWithText("Open file").performClick()
        // Robolectric records the started intent instead of launching it, so its type and data URI
        // can be checked here.
        val open = shadowOf(compose.activity).nextStartedActivity
        assertEquals(mime, open.type)
        compose.onNodeWithText("Got it").performClick()
        return compose.activity.contentResolver.openInputStream(open.data!!)!!.use { it.readBytes() }
    }

    @Test
    fun exportsCsvAndXlsxBehindTheDayPass() {
        // The snapshot must exist before the Export click reaches the gate.
        ReviewSeed.paidDay(compose.activity)
        toFormat()
        val csv = export("CSV", "text/csv").decodeToString()
        // The header line plus one line per seeded row. The CSV text is the failure message.
        assertEquals(csv, 1 + ReviewSeed.ROWS.size, csv.lines().count { it.isNotBlank() })
        ReviewSeed.ROWS.forEach { assertTrue(csv, csv.contains(it[1] as String)) }

        // After "Got it" the task is still open, so the steps to the format screen are repeated
        // without toFormat.
        compose.onNodeWithText("Export").performClick()
        compose.onNodeWithText("Next: choose format").performClick()
        val xlsx = export("XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        val text = StringBuilder()
        ZipInputStream(xlsx.inputStream()).use { zip ->
            while (zip.nextEntry != null) text.append(zip.readBytes().decodeToString())
        }
        ReviewSeed.ROWS.forEach { assertTrue(it[1] as String, text.contains(it[1] as String)) }
    }

    @Test
    fun withoutDayPassTheGateShowsTheQuotaNotice() {
        toFormat()
        compose.onNodeWithText("Export").performClick()
        compose.waitForText("No Day Pass days left")
        compose.onNodeWithText("View plans").performClick()
        // The format screen must close before the Activate tab is checked.
        compose.waitUntil { compose.onAllNodesWithText("Choose export format").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Activate").assertExists()
    }
}
