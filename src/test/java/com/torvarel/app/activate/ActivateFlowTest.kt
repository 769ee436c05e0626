/*
 * The Activate and Quota tabs driven as a user drives them, against the backend stand-in: the
 * plans it offers, Buy opening the checkout it created, the payment return for that order (still
 * pending) and Retry, copying the device code, and today's pages on the Quota tab.
 */
package com.torvarel.app.activate

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.torvarel.app.backendRule
import com.torvarel.app.licensing.DayPassStore
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.mainActivityRule
import com.torvarel.app.screenshot
import com.torvarel.app.ui.AppState
import com.torvarel.app.waitForText
import com.torvarel.stubs.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivateFlowTest {
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backendRule()).around(compose)

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun openTab(name: String) {
        compose.waitForText("Convert")
        compose.onNodeWithText(name).performClick()
    }

    @Test
    fun buyThenPaymentReturnStaysPendingAndRetryAsksAgain() {
        openTab("Activate")
        // The stand-in offers day_3, day_10 and day_30; refreshDay brings them in.
        compose.waitForText("30 days · unlimited pages")
        compose.onNodeWithText("3 days · unlimited pages").assertExists()
        compose.onNodeWithText("10 days · unlimited pages").assertExists()
        screenshot(File("target/activate-plans.png"))
        compose.onNodeWithText("30 days · unlimited pages").performScrollTo().performClick()
        compose.onNodeWithText("Buy").performScrollTo().performClick()
        compose.waitForText("Checkout opened — come back after payment to activate")

        val ref = LicenceStore.pendingOrder(app)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(BackendStub.ensureStarted() + "/checkout/" + ref, opened.dataString)
        // The page is the stand-in's session for that order and the chosen plan.
        assertTrue(URL(opened.dataString).readText().contains("plan day_30"))

        // The browser comes back with the payment-return link. MainActivity keeps the new intent
        // (setIntent); the launch one goes back afterwards, as ActivityScenario finds its activity
        // by it and would otherwise wait forever to close it.
        compose.activityRule.scenario.onActivity {
            val launch = it.intent
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
                it, Intent(Intent.ACTION_VIEW, Uri.parse("torvarel://payment?order=$ref")))
            it.intent = launch
        }
        val pending = "Payment is confirming — return and retry shortly"
        compose.waitForText(pending)
        assertEquals(ref, LicenceStore.pendingOrder(app))
        assertEquals(ref, DayPassStore.order(app))
        screenshot(File("target/activate-pending.png"))

        // Wait for the snackbar to go, then Retry must bring the answer again.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(pending)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Continue activating $ref").assertExists()
        compose.onNodeWithText("Retry").performScrollTo().performClick()
        compose.waitForText(pending)
        assertEquals(ref, LicenceStore.pendingOrder(app))
    }

    @Test
    fun copyPutsTheDeviceCodeOnTheClipboard() {
        openTab("Activate")
        compose.waitForText("Copy")
        compose.onNodeWithText("Copy").performClick()
        compose.waitForText("Device code copied")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertEquals(MachineCode.formatted(app), clip!!.getItemAt(0).text.toString())
    }

    @Test
    fun quotaShowsTodaysPagesAfterAParse() {
        compose.waitForText("Convert")
        // As the parse path records its pages.
        AppState(app).consume(7)
        openTab("Quota")
        compose.waitForText("7 pages used today")
        compose.onNodeWithText("7 pages").assertExists()
        screenshot(File("target/quota.png"))
    }
}
