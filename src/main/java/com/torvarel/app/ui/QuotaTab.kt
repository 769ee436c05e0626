/*
 * The Quota tab.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.update.UpdateInfo
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun QuotaTab(
    state: AppState,
    lang: MutableState<AppLang>,
    tab: MutableState<Int>,
    scope: CoroutineScope,
    checkNote: MutableState<String?>,
    currentVersion: String,
    updateInfo: MutableState<UpdateInfo?>,
    showUpdatePrompt: MutableState<Boolean>,
) {
}
