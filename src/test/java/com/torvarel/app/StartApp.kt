/*
 * Starts the app under Robolectric the way a user opens it: MainActivity with the backend
 * stand-in running, past the splash. Prints the texts on screen and writes target/start.png.
 * Run by `mvn -B test -Pstart`; the normal test run leaves it out.
 */
package com.torvarel.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backendRule("9.9.0")).around(compose)

    @Test
    fun start() {
        compose.waitForText("Convert")
        compose.waitForIdle()
        println("=== MainActivity shows:")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
                n.children.forEach { walk(it) }
            }
            walk(root)
        }
        val png = File("target/start.png")
        screenshot(png)
        println("=== screenshot: ${png.absolutePath}")
    }
}
