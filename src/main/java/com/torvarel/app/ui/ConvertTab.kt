/*
 * The Convert tab's body: one screen per stage of ConvertState.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** [tab] lets a screen send the user to another tab (the quota notice's "view plans"). */
@Composable
internal fun ConvertTab(cs: ConvertState, tab: MutableState<Int>) {
    when (cs.stage.value) {
        Stage.HOME -> ConvertHome(cs)
        Stage.PICKED -> ConvertPicked(cs)
        Stage.PARSING -> ConvertParsing(cs)
        Stage.REVIEW -> ReviewScreen(cs, tab)
        Stage.EXPORT_PICK -> ExportPickScreen(cs)
        Stage.EXPORT_FORMAT -> ExportFormatScreen(cs, tab)
    }
}
