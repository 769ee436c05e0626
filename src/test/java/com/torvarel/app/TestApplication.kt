/*
 * The application of the Robolectric runs (robolectric.properties). After each test it runs what is
 * left on the main looper, before Robolectric drops it: Compose keeps one AndroidUiDispatcher per
 * JVM, and a callback of it that was dropped stays "scheduled" for good, so that in later tests
 * state written outside a composition (a lifecycle event) is never applied and Compose never idles.
 */
package com.torvarel.app

import android.app.Application
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

class TestApplication : Application(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
