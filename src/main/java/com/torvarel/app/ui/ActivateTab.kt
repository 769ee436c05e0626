/*
 * The Activate tab.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvarel.app.i18n.AppLang

@Composable
internal fun ActivateTab(state: AppState, lang: MutableState<AppLang>, tab: MutableState<Int>) {
}
