/*
 * Draws the translated "export_ok" string at 12 sp in the palette's text colour, not the teal used
 * by the share and open labels.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

@Composable
internal fun RowScope.ExportOkLabel(lang: AppLang) {
    Text(I18n.t(lang, "export_ok"), color = Pal.text, fontSize = 12.sp)
}
