/*
 * The start job: MainActivity shows the splash, then the three tabs, switches between them, and
 * keeps the language the user picks across a restart.
 */
package com.torvarel.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backendRule()).around(compose)

    @Test
    fun showsThreeTabsAndSwitches() {
        // Waits past the splash until the tab bar's Convert label is shown.
        compose.waitForText("Convert")
        compose.onNodeWithText("Quota").performClick()
        compose.waitForText("Pages & licence")
        compose.onNodeWithText("Activate").performClick()
        compose.waitForText("Activate device")
        compose.onNodeWithText("Convert").performClick()
        compose.waitForText("Tap to choose a statement PDF")
    }

    @Test
    fun chosenLanguageChangesLabelsAndSurvivesRestart() {
        compose.waitForText("Convert")
        // The chip showing the current language code opens the language list.
        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("German").performClick()
        compose.waitForText("Konvertieren")
        // The new activity must still show German labels and the DE chip, so the choice has to be
        // kept outside the activity.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Aktivieren")
        compose.onNodeWithText("DE").assertExists()
    }
}
