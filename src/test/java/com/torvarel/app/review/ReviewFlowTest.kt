/*
 * Proofreading and the compare view as a user drives them from MainActivity: a stored statement
 * is opened from Recent, a row's amount is fixed and a row confirmed, the draft survives a
 * restart; the compare view opens on a row's page and closes by its swipe.
 */
package com.torvarel.app.review

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.backendRule
import com.torvarel.app.mainActivityRule
import com.torvarel.app.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ReviewFlowTest {
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backendRule()).around(ReviewSeed.rule()).around(compose)

    private fun openFromRecent() {
        compose.waitForText("TASK 01")
        compose.onNodeWithText("TASK 01").performScrollTo().performClick()
        compose.waitForText("TRANSACTIONS")
    }

    @Test
    fun fixAndConfirmRowsThenTheDraftSurvivesARestart() {
        openFromRecent()
        compose.onNodeWithText("5 rows · 0 checked · 1 diff · 1 low").assertExists()
        compose.onNodeWithText("ELECTRIC CO BILL").performClick()
        compose.onNodeWithText("Fix").performClick()
        compose.onNodeWithText("-99.00").performTextReplacement("-50.00")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("5 rows · 0 checked · 0 diff · 1 low")
        compose.onNodeWithText("Previous").performClick()
        compose.onNodeWithText("Confirm").performClick()
        compose.waitForText("5 rows · 1 checked · 0 diff · 0 low")
        Espresso.pressBack()
        compose.onNodeWithText("‹").performClick()
        compose.onNodeWithText("Save & exit").performClick()
        compose.waitForText("Draft · 0 rows to check")

        compose.activityRule.scenario.recreate()
        openFromRecent()
        compose.onNodeWithText("5 rows · 1 checked · 0 diff · 0 low").assertExists()
        compose.onNodeWithText("-$50.00").assertExists()
    }

    @Test
    fun compareOpensOnTheRowsPageAndClosesBySwipe() {
        openFromRecent()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("FUEL STATION"))
        compose.onNodeWithText("FUEL STATION").performTouchInput { longClick() }
        compose.waitForText("2 / 2")
        compose.onNodeWithText("#5").assertExists()
        // From the left edge of the rows, rightwards past the threshold.
        compose.onNodeWithText("2024-01-06").performTouchInput { swipeRight(0f, 300f) }
        compose.waitForText("TRANSACTIONS")
    }
}
