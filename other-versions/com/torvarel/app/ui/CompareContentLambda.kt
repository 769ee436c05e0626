/*
 * Wraps the compare screen's content as a composable function value, capturing its rows, color,
 * language, callbacks and selected index.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.Composer
import com.torvarel.app.i18n.AppLang

class CompareContentLambda(
  private val rows: List<ReviewRow>,
  private val color: Long,
  private val lang: AppLang,
  private val onSelect: (Int) -> Unit,
  private val onClose: () -> Unit,
  private val onApply: () -> Unit,
  private val selIndex: Int,
) : Function2<Composer?, Int, Unit> {
  /**
   * Passes the composer and changed-flags on unchanged after the captured arguments, in this fixed
   * order.
   */
  override operator fun invoke(p0: Composer?, p1: Int) {
    compareContent(rows, color, lang, onSelect, onClose, onApply, selIndex, p0, p1)
  }
}
