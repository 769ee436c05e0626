/*
 * The REVIEW stage: proofreading of the open document's rows. It holds the list with its counts,
 * the row sheet, the edit dialog, the file switcher, the leave and re-parse questions, the compare
 * view (in place of the list while it is open) and the result of an export that just finished.
 */
package com.torvarel.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torvarel.app.i18n.I18n
import kotlinx.coroutines.launch

/**
 * Shows [ConvertState.activeDoc]. [tab] is unused here: the quota notice that sends the user to
 * the Activate tab belongs to the export screens.
 */
@Composable
internal fun ReviewScreen(cs: ConvertState, @Suppress("UNUSED_PARAMETER") tab: MutableState<Int>) {
    // With no open document the screen renders nothing.
    val doc = cs.activeDoc ?: return
    val lang = cs.lang.value
    val rows = doc.rows
    val docs = cs.docs.value
    val scope = rememberCoroutineScope()
    // A re-parse switches to the PARSING stage at once, which ends this screen and its scope; the
    // parse run needs a scope that outlives it.
    val parseScope = LocalLifecycleOwner.current.lifecycleScope
    // Keyed on the document, so switching files starts the new list at the top instead of reusing
    // the old scroll position.
    val list = remember(doc.id) { LazyListState() }
    val leaving = remember { mutableStateOf(false) }
    val reparsing = remember { mutableStateOf(false) }
    // Index of the row long-pressed to open the compare view, passed to CompareScreen as its
    // starting row.
    val compareRow = remember { mutableStateOf(0) }
    // Keyed on Unit, so fullscreen is turned on once each time the screen enters composition, not
    // on every file switch; the FullscreenReset result is what runs when it leaves.
    DisposableEffect(Unit) {
        cs.onFullscreen(true)
        FullscreenReset(cs.onFullscreen)
    }
    // Only picked files that produced one of the documents can be parsed again; with none, the
    // re-parse button is hidden.
    val targets = cs.picked.value.filter { it.uri in cs.docSources.value.values }
    // Switching files keeps where the review was opened from, so it does not go through openReview.
    val switchTo: (Long) -> Unit = { id ->
        cs.activeId.value = id
        cs.activeRow.value = null
        cs.showPicker.value = false
    }

    // The compare view replaces the list only for the document it was opened on; a compareId of
    // another document shows the list.
    if (cs.compareId.value == doc.id) {
        CompareScreen(cs, doc, compareRow.value)
    } else {
        // Back is caught only in the list branch and opens the leave question instead of leaving.
        BackHandler { leaving.value = true }
        Column(Modifier.fillMaxSize().background(Pal.Bg)) {
            Row(Modifier.fillMaxWidth().padding(start = 4.dp, end = 16.dp, top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "‹", color = Pal.text, fontSize = 24.sp,
                    modifier = Modifier.clip(CircleShape).clickable { leaving.value = true }.padding(horizontal = 12.dp, vertical = 2.dp),
                )
                Column(Modifier.weight(1f)) {
                    Text(doc.name, color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                        overflow = TextOverflow.Ellipsis)
                    Text(I18n.f(lang, "review_meta_diff", doc.pages, rows.size, doc.diffCount), color = Pal.muted, fontSize = 10.5.sp)
                }
                StatusPill(doc.status, lang)
            }
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The file switcher is offered only when there is more than one document.
                if (docs.size > 1) OutlineButton(I18n.t(lang, "file_switch"), Modifier.height(32.dp)) { cs.showPicker.value = true }
                if (targets.isNotEmpty()) OutlineButton(I18n.t(lang, "reparse"), Modifier.height(32.dp)) { reparsing.value = true }
            }
            Text(
                I18n.f(lang, "review_stats_line", rows.size, rows.count { it.verified }, doc.diffCount, doc.lowCount),
                color = Pal.muted, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 16.dp),
            )
            Text(
                I18n.t(lang, "review_rows_label"), color = Pal.faint, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 4.dp),
            )
            LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp), state = list) {
                items(rows.size) { i ->
                    ReviewRowItem(rows[i], lang, rows[i] == cs.activeRow.value, { cs.activeRow.value = rows[i] }) {
                        compareRow.value = i
                        cs.compareId.value = doc.id
                    }
                }
            }
            Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(
                    Modifier.weight(1f).height(48.dp).clip(RoundedCornerShape(14.dp))
                        .border(1.dp, Pal.lineBright, RoundedCornerShape(14.dp))
                        .clickable {
                            // The next unverified issue after the open row, wrapping round to the top.
                            val from = rows.indexOf(cs.activeRow.value)
                            // Walks every row once starting after the open one: with 5 rows and
                            // the open row at 3 it checks 4, 0, 1, 2, 3. With no open row indexOf
                            // gives -1, so it checks 0 to 4. With no rows the range is empty, so
                            // there is no division by zero.
                            val next = (1..rows.size).map { (from + it) % rows.size }
                                .firstOrNull { rows[it].issue != null && !rows[it].verified }
                            // Null when no unverified issue is left; the tap then does nothing.
                            if (next != null) {
                                cs.activeRow.value = rows[next]
                                scope.launch { list.animateScrollToItem(next) }
                            }
                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(I18n.t(lang, "review_next_diff"), color = Pal.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text(I18n.f(lang, "review_diff_low", doc.diffCount, doc.lowCount), color = Pal.faint, fontSize = 9.5.sp)
                }
                AccentButton(I18n.t(lang, "export"), Modifier.weight(1f)) {
                    // Export starts with just this document selected.
                    cs.exportIds.value = setOf(doc.id)
                    cs.stage.value = Stage.EXPORT_PICK
                }
            }
        }

        val active = cs.activeRow.value
        val at = rows.indexOf(active)
        // The sheet needs the active row to still be in this document's rows; a row that is not
        // found shows no sheet.
        if (active != null && at >= 0) {
            ReviewSheet(
                doc, active, lang, canGoPrev = at > 0, hasOtherDocs = docs.size > 1,
                onDismiss = { cs.activeRow.value = null },
                onPrev = { cs.activeRow.value = rows[at - 1] },
                onEdit = { cs.editingRow.value = active },
                onVerify = {
                    active.verified = true
                    recomputeIssues(doc)
                    cs.activeRow.value = rows.getOrNull(at + 1)
                },
                onNextFile = { switchTo(docs[(docs.indexOf(doc) + 1) % docs.size].id) },
            )
        }
        // Picking a file goes through switchTo, which also clears the open row and closes the
        // picker.
        if (cs.showPicker.value) {
            FilePickerSheet(docs, doc.id, lang, onPick = switchTo, onDismiss = { cs.showPicker.value = false })
        }
    }

    // Placed outside the compare/list branch, so the edit dialog shows over the compare view too;
    // key(row) gives each row a fresh dialog state.
    cs.editingRow.value?.let { row ->
        key(row) {
            ReviewEditDialog(row, lang, onDismiss = { cs.editingRow.value = null }) { date, desc, amount, balance ->
                saveRowEdit(doc, row, date, desc, amount, balance)
                cs.editingRow.value = null
            }
        }
    }
    // Confirming closes the question first, then runs the suspending leaveReview in this screen's
    // scope.
    if (leaving.value) {
        ConfirmDialog(
            I18n.t(lang, "leave_review_title"), I18n.t(lang, "leave_review_body"),
            I18n.t(lang, "leave_review_exit"), I18n.t(lang, "leave_review_stay"),
            onConfirm = {
                leaving.value = false
                scope.launch { leaveReview(cs) }
            },
            onDismiss = { leaving.value = false },
        )
    }
    // The parse run is launched in parseScope, since the stage change it causes ends this screen's
    // own scope.
    if (reparsing.value) {
        ConfirmDialog(
            I18n.t(lang, "reparse_title"), I18n.t(lang, "reparse_body"), I18n.t(lang, "reparse_go"), I18n.t(lang, "cancel"),
            onConfirm = {
                reparsing.value = false
                launchParsing(cs, parseScope, targets)
            },
            onDismiss = { reparsing.value = false },
        )
    }
    // Placed outside both branches, so it is composed whether the list or the compare view is
    // showing.
    ExportResultDialog(cs)
}
