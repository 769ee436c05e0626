/*
 * The Convert tab's body: one screen per stage of ConvertState.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ConvertTab(cs: ConvertState, tab: MutableState<Int>) {
    when (cs.stage.value) {
        else -> Unit
    }
}
