/*
 * Draws one indexed row of the rows panel's lazy list. Every row after the first gets a divider
 * above it, then comes a CompareRow marked selected when its index equals selIndex. The row's
 * select, edit and toggle callbacks are cached in the composer, so their identity survives
 * recomposition. Every group opened here is closed before tracing ends.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torvarel.app.i18n.AppLang

class RowsPanelItem(
  private val items: List<ReviewRow>,
  private val lang: AppLang,
  private val selIndex: Int,
  private val onSelect: (Int) -> Unit,
  private val onEdit: (Int) -> Unit,
  private val onToggle: (Int) -> Unit,
) : Function4<LazyItemScope?, Int, Composer?, Int, Unit> {
  override operator fun invoke(
    p0: LazyItemScope?,
    p1: Int,
    p2: Composer?,
    p3: Int,
  ) {
    // The trace begin event is recorded only while a trace is running, and the matching end is
    // checked below.
    val marked = isTraceInProgress()
    if (marked) {
      traceEventStart(
        -1091073711,
        p3,
        -1,
        "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)",
      )
    }
    val r = items[p1]
    // The composer must be non-null here. This outer group is closed at the end, and the inner
    // group keeps the optional divider in its own slot region.
    p2!!.startReplaceGroup(-1663988842)
    // 1dp divider above every row but the first
    p2.startReplaceGroup(500511921)
    if (p1 > 0) {
      // Composables can't be called from this plain invoke: the call goes through a composable
      // lambda in its compiled (Composer, changed) form.
      @Suppress("UNCHECKED_CAST")
      (@Composable { Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF121B22))) }
        as (Composer, Int) -> Unit)(p2, 6)
    }
    p2.endReplaceGroup()
    var selectValue = p2.rememberedValue()
    // The non-short-circuit or runs both changed checks every time, keeping the slot reads in
    // step. The lambda is rebuilt only when onSelect or the index changed, or when nothing was
    // stored yet. The three remembered values are read in this fixed order.
    if (p2.changed(onSelect) or p2.changed(p1) || selectValue === Composer.Empty) {
      selectValue = { onSelect(p1) }
      p2.updateRememberedValue(selectValue)
    }
    @Suppress("UNCHECKED_CAST")
    val toSelect = selectValue as () -> Unit
    var editValue = p2.rememberedValue()
    if (p2.changed(onEdit) or p2.changed(p1) || editValue === Composer.Empty) {
      editValue = { onEdit(p1) }
      p2.updateRememberedValue(editValue)
    }
    @Suppress("UNCHECKED_CAST")
    val edit = editValue as () -> Unit
    var toggleValue = p2.rememberedValue()
    if (p2.changed(onToggle) or p2.changed(p1) || toggleValue === Composer.Empty) {
      toggleValue = { onToggle(p1) }
      p2.updateRememberedValue(toggleValue)
    }
    @Suppress("UNCHECKED_CAST")
    val toToggle = toggleValue as () -> Unit
    // With selIndex 3, only the row at index 3 is drawn as selected.
    @Suppress("UNCHECKED_CAST")
    (@Composable {
      CompareRow(
        r,
        lang,
        p1 == selIndex,
        toSelect,
        edit,
        toToggle,
      )
    } as (Composer, Int) -> Unit)(p2, 0)
    p2.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
