/*
 * Shows the dialog's localized save button, which sends the four field values, each trimmed of
 * surrounding whitespace, to onSave.
 */
package com.torvarel.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

@Composable
internal fun ReviewEditDialogButtons(
  onSave: (String, String, String, String) -> Unit,
  date: MutableState<String>,
  desc: MutableState<String>,
  amount: MutableState<String>,
  balance: MutableState<String>,
  lang: AppLang,
) {
  // The lambda is rebuilt only when onSave changes, but it reads each state's value at click time,
  // so the current text is sent.
  val onClick = remember(onSave) {
    { onSave.invoke(date.value.trim(), desc.value.trim(), amount.value.trim(), balance.value.trim()) }
  }
  TextButton(
    onClick = onClick,
  ) {
    Text(I18n.t(lang, "save"), color = Pal.teal, fontWeight = FontWeight.SemiBold)
  }
}
