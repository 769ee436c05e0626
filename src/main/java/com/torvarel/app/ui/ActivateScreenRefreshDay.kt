/*
 * A suspending block that ignores its scope argument and only calls refreshDay on the AppState it
 * holds.
 */
package com.torvarel.app.ui

import kotlinx.coroutines.CoroutineScope

internal class ActivateScreenRefreshDay(private val state: AppState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.refreshDay()
    }
}
