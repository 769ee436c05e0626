/*
 * The compare screen's statement table: a scrolling list of the document's rows, one CompareRow
 * each, that keeps the selected row in view.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torvarel.app.i18n.AppLang

/**
 * Lists [doc]'s rows with the [selected] index highlighted and scrolled into view when it changes.
 * Tapping a row calls [onLocate], long-pressing it or its fix chip calls [onEdit], and its check
 * calls [onToggleVerified], each with the row index. Rows' fields are snapshot state, so a toggled
 * or re-flagged row redraws by itself.
 */
@Composable
internal fun RowsPanel(
    doc: ReviewDoc,
    lang: AppLang,
    selected: Int,
    onLocate: (Int) -> Unit,
    onEdit: (Int) -> Unit,
    onToggleVerified: (Int) -> Unit,
    modifier: Modifier,
) {
    val rows = doc.rows
    val state = rememberLazyListState()
    LaunchedEffect(selected) {
        // Only scrolls when the row is off screen, so tapping a visible row leaves the list still.
        if (selected in rows.indices && state.layoutInfo.visibleItemsInfo.none { it.index == selected }) {
            state.animateScrollToItem(selected)
        }
    }
    LazyColumn(modifier, state = state) {
        items(rows.size, key = RowsPanelItemKey({ i, _ -> i }, rows), contentType = RowsPanelItemType(rows)) { i ->
            if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(Pal.line))
            CompareRow(rows[i], lang, i == selected, { onLocate(i) }, { onEdit(i) }, { onToggleVerified(i) })
        }
    }
}
