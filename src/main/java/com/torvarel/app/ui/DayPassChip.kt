/*
 * The Day Pass status chip shared by the Activate and Quota tabs: active today, days left, or none.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composable
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

@Composable
internal fun DayPassChip(state: AppState, lang: AppLang) {
    when {
        state.dayActive -> StatusChip(I18n.t(lang, "chip_day_active"), Pal.teal)
        state.daysRemaining > 0 -> StatusChip(I18n.f(lang, "chip_day_left", state.daysRemaining), Pal.Cyan)
        else -> StatusChip(I18n.t(lang, "chip_day_none"), Pal.Warm)
    }
}
