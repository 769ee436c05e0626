/*
 * Runs Presence.heartbeat on Dispatchers.IO and suspends the caller until it returns.
 */
package com.torvarel.app.ui

import android.content.Context

import com.torvarel.app.net.Presence

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendHeartbeat(context: Context) {
    withContext(Dispatchers.IO) { Presence.heartbeat(context) }
}
