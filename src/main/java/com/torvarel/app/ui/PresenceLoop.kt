/*
 * Sends heartbeats until the calling coroutine is cancelled.
 */
package com.torvarel.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Sends a heartbeat every 2 min once the app is resumed; the first one waits
// 5 s unless presence was already primed.
internal suspend fun presenceLoop(
    appResumed: MutableState<Boolean>,
    presencePrimed: MutableState<Boolean>,
    context: Context,
) {
    // The flag is checked only once, so a later resume needs a new launch.
    if (!appResumed.value) return
    if (!presencePrimed.value) {
        delay(5_000)
        // Set only after the wait, so cancelling during it keeps the wait next time.
        presencePrimed.value = true
    }
    while (true) {
        sendHeartbeat(context)
        delay(120_000)
    }
}
