/*
 * The app's one activity: shows AppRoot, owns the PdfEngine for its whole life, and hands the
 * launch link (a payment return) and the update notification's install request to the UI.
 */
package com.torvarel.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.ui.AppRoot
import com.torvarel.app.ui.applyInitialUri
import com.torvarel.app.update.UpdateDownloadService

class MainActivity : ComponentActivity() {

    private var engine: PdfEngine? = null

    /** Set when the update notification brings the app back to install. */
    private val openInstall = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts the activity with the splash theme; the app itself runs on the main one.
        setTheme(R.style.Theme_TorvaRel)
        super.onCreate(savedInstanceState)
        // A recreated activity already handed its launch link on; only a fresh start reads it.
        if (savedInstanceState == null) readIntent(intent)
        val pdfEngine = PdfEngine(this).also { engine = it }
        setContent { AppRoot(pdfEngine, openInstall) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readIntent(intent)
    }

    private fun readIntent(intent: Intent?) {
        applyInitialUri(intent?.data)
        if (intent?.getBooleanExtra(UpdateDownloadService.EXTRA_OPEN_INSTALL, false) == true) openInstall.value = true
    }

    override fun onDestroy() {
        engine?.destroy()
        engine = null
        super.onDestroy()
    }
}
