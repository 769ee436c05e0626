/*
 * Draws the picker row for items[i], marking it active when its id equals activeId and sending
 * that id to onPick on tap.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torvarel.app.i18n.AppLang

@Composable
internal fun FilePickerItemContent(
  scope: LazyItemScope,
  i: Int,
  items: List<ReviewDoc>,
  lang: AppLang,
  activeId: Long,
  onPick: (Long) -> Unit,
) {
  val doc = items.get(i)
  val active = doc.id == activeId
  PickerRow(doc, lang, active, { onPick(doc.id) })
}
