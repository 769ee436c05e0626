/*
 * Any nonzero index triggers the refresh, including a negative one; 0 skips it.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState

// Refreshes the day pass unless the first tab is selected.
internal suspend fun refreshDayOffFirstTab(
    state: AppState,
    tab: MutableState<Int>,
) {
    if (tab.value != 0) state.refreshDay()
}
