/*
 * The update and presence jobs as a user meets them: after the splash the stand-in's newer version
 * is offered, Install runs the download in UpdateDownloadService until the package is READY and
 * its hash checked, the permission prompt sends the user to the setting, and back with the
 * permission the package installer opens for that file; the "Update ready" notification brings
 * the app back to install. The presence heartbeat reaches the stand-in with the device code.
 */
package com.torvarel.app.update

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.MainActivity
import com.torvarel.app.backendRule
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.mainActivityRule
import com.torvarel.app.waitForText
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.security.MessageDigest

@RunWith(AndroidJUnit4::class)
class UpdateFlowTest {
    private val compose = mainActivityRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /** Taken before the rules launch the activity, whose first heartbeat may come at once. */
    private val since = System.currentTimeMillis()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backendRule("9.9.0")).around(compose)

    @Before
    fun resetUpdate() {
        UpdateState.reset()
    }

    @Test
    fun newerVersionIsDownloadedAndOpensTheInstaller() {
        compose.waitForText("Version 9.9.0 is ready to download.")
        compose.onNodeWithText("Install").performClick()
        // Robolectric only records the service start; run the recorded intent through the service.
        val start = shadowOf(app).nextStartedService
        assertEquals(UpdateDownloadService::class.java.name, start.component?.className)
        Robolectric.buildService(UpdateDownloadService::class.java, start).create().startCommand(0, 1)
        compose.waitUntil(20_000) { UpdateState.flow.value.phase == UpdatePhase.READY }
        val apk = File(UpdateState.flow.value.apkPath)
        assertEquals(JSONObject(stub("/app/latest.json")).getString("sha256"), sha256(apk))

        // Without the install permission the prompt sends the user to the setting.
        compose.waitForText("Allow installing the update")
        compose.onNodeWithText("Allow").performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The user leaves for the setting and comes back: a frame passes while the app is paused.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.waitForIdle()
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)

        var install: Intent? = null
        compose.waitForIdle()
        compose.waitUntil(20_000) { install = shadowOf(app).nextStartedActivity; install != null }
        val intent = install!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.torvarel.app.fileprovider", intent.data?.authority)
        assertEquals(apk.name, intent.data?.lastPathSegment)
        assertNull("the installer opens once", shadowOf(app).nextStartedActivity)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Allow installing the update")).fetchSemanticsNodes().isEmpty() }

        // Later, the "Update ready" notification brings the app back to install.
        compose.onNodeWithText("Later").performClick()
        val ready = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getString(Notification.EXTRA_TITLE) == "Update ready" }
        val tap = shadowOf(ready.contentIntent).savedIntent
        compose.activityRule.scenario.onActivity {
            val launch = it.intent
            // What Android calls on the running activity when the notification is tapped.
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(it, tap)
            // ActivityScenario finds its activity by the launch intent.
            it.intent = launch
        }
        compose.waitForText("Version 9.9.0 is downloaded and ready to install.")
        compose.onNodeWithText("Install").performClick()
        assertEquals(intent.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun heartbeatReachesTheStandInWithTheDeviceCode() {
        val code = MachineCode.formatted(app)
        assertTrue(code.isNotBlank())
        // The first heartbeat waits 5 s after the resume; let the test clock pass it at once.
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(6_000)
        compose.waitUntil(20_000) {
            val beats = JSONArray(stub("/stub/heartbeats"))
            (0 until beats.length()).map { beats.getJSONObject(it) }
                .any { it.getString("machine_id") == code && it.getLong("received_at") >= since }
        }
    }

    private fun stub(path: String) = URL(System.getProperty("torvarel.backend") + path).readText()

    private fun sha256(f: File) =
        MessageDigest.getInstance("SHA-256").digest(f.readBytes()).joinToString("") { "%02x".format(it) }
}
