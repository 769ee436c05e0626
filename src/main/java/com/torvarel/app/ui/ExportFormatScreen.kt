/*
 * TODO
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ExportFormatScreen(cs: ConvertState, tab: MutableState<Int>) {
}
