/*
 * Static wrappers for building a NotificationChannel and calling the int-flag stopForeground.
 * These calls exist only from Android API 26 and 24, so callers must check the version first.
 */
package com.torvarel.app.ui

import android.app.NotificationChannel
import com.torvarel.app.update.UpdateDownloadService

object AppRootApiCompat {
    @JvmStatic
    fun newNotificationChannel(id: String?, name: CharSequence?, importance: Int): NotificationChannel =
        NotificationChannel(id, name, importance)

    // Intentionally empty.
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun stopForeground(service: UpdateDownloadService, flags: Int) {
        service.stopForeground(flags)
    }
}
