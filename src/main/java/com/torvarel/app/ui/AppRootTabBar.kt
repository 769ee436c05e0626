package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvarel.app.i18n.AppLang

@Composable
internal fun AppRootTabBar(tab: MutableState<Int>, lang: MutableState<AppLang>) {
        // The index from PillTabBar is stored as is, with no range check.
        PillTabBar(tab.value, lang.value) { idx ->
            tab.value = idx
        }
    }
