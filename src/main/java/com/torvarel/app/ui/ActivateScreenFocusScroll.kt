/*
 * A suspending block that, when focusCheckout is set, waits one frame and then animates to the
 * bottom of the scroll range, unless the user has already pressed the screen.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

import kotlinx.coroutines.CoroutineScope

internal class ActivateScreenFocusScroll(
    private val focusCheckout: Boolean,
    private val scrollState: ScrollState,
    private val onFocusConsumed: () -> Unit,
    private val userTouched: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Returning here also skips onFocusConsumed, so the request is never reported as consumed.
        if (!focusCheckout) {
            return
        }
        // Wait one frame so the scroll range reflects the laid-out content.
        withFrameNanos { }
        try {
            // Only jump to the checkout section if the user has not interacted yet.
            if (!userTouched.value && scrollState.maxValue > 0) {
                scrollState.animateScrollTo(scrollState.maxValue)
            }
        } finally {
            // This runs even if the animation throws or is cancelled.
            onFocusConsumed()
        }
    }
}
