/*
 * Draws the translated "share" string as 12 sp teal text inside a row.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

@Composable
internal fun RowScope.ShareLabel(lang: AppLang) {
    Text(I18n.t(lang, "share"), color = Pal.teal, fontSize = 12.sp)
}
