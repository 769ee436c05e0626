/*
 * Draws the dialog's cancel label as localized text in the muted palette color, for use inside a
 * Row.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

@Composable
internal fun RowScope.ReviewEditDialogCancelLabel(lang: AppLang) {
  Text(I18n.t(lang, "cancel"), color = Pal.muted)
}
