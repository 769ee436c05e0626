/*
 * A thin suspend wrapper that awaits state.refreshDay with no checks.
 */
package com.torvarel.app.ui

internal suspend fun refreshAppDay(state: AppState) {
    state.refreshDay()
}
