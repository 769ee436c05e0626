/*
 * The Convert tab's home screen: the heading with the billing chips, the card that opens the
 * system picker, the export formats, the Recent list of parsed tasks and the privacy line.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.I18n
import com.torvarel.app.storage.HistoryTask
import kotlinx.coroutines.launch

/** Export formats in the order the home screen lists them, with their description keys. */
private val FORMATS = listOf(
    "QBO" to "fmt_qbo_desc", "XLSX" to "fmt_xlsx_desc", "CSV" to "fmt_csv_desc",
    "QIF" to "fmt_qif_desc", "QFX" to "fmt_qfx_desc", "OFX" to "fmt_ofx_desc",
)

/**
 * Builds the screen from the shared ConvertState on each composition, so a change to the language,
 * billing, history or drafts state redraws it. The pick card and the several-files row both hand
 * the same picker launcher to clickable, and the Recent box and the all-records sheet share the
 * same open and delete actions.
 */
@Composable
internal fun ConvertHome(cs: ConvertState) {
    val lang = cs.lang.value
    val state = cs.appState
    // Every store call on this screen (openTask, deleteTask, resetHistory) runs in this scope, and
    // Compose cancels the scope when ConvertHome leaves the composition.
    val scope = rememberCoroutineScope()
    // The returned launcher is used as the onClick of both the pick card and the several-files row
    // below.
    val pick = rememberPdfPicker(cs)
    // Whether the sheet of all records is shown; plain remember, so it starts hidden again after
    // the activity is recreated.
    val showAll = remember { mutableStateOf(false) }

    // A task whose documents are all loaded opens at once; otherwise openTask loads the missing
    // ones from the store (and says record_gone when none is left).
    val open: (HistoryTask) -> Unit = { task ->
        val ids = task.files.map { it.id }
        val missing = ids.filter { id -> cs.docs.value.none { it.id == id } }
        if (missing.isEmpty()) {
            // The review opens on the document of the task's first file; because missing is empty,
            // first always finds it in docs.
            openReview(cs.onFullscreen, cs.activeId, cs.compareId, cs.activeRow, cs.editingRow, cs.showPicker,
                cs.reviewFromParse, cs.stage, cs.docs.value.first { it.id == ids.first() })
        } else scope.launch {
            // Gets both the missing ids and the full ids list of the task, together with every
            // state openReview would otherwise set directly.
            openTask(cs.notify, lang, missing, cs.context, cs.docs, ids, cs.onFullscreen, cs.activeId, cs.compareId,
                cs.activeRow, cs.editingRow, cs.showPicker, cs.reviewFromParse, cs.stage)
        }
    }
    // Deleting goes through the scope too, and passes on every state that deleteTask may clear,
    // from the docs and drafts to the stage.
    val delete: (HistoryTask) -> Unit = { task ->
        scope.launch {
            deleteTask(task, cs.context, cs.history, cs.docs, cs.docSources, cs.drafts, cs.activeId, cs.onFullscreen,
                cs.compareId, cs.activeRow, cs.editingRow, cs.picked, cs.reviewFromParse, cs.taskNo, cs.taskAt, cs.stage)
        }
    }

    // The billing chip: the day pass's state, an active licence, or no days at all.
    val billingChip = when (state.billing) {
        // Day billing is checked in order: an active day wins, then any remaining days, then none.
        // For example, dayActive false and daysRemaining 3 gives the chip_day_left text formatted
        // with 3, in teal.
        Billing.DAY -> when {
            state.dayActive -> I18n.t(lang, "chip_day_active") to Pal.teal
            state.daysRemaining > 0 -> I18n.f(lang, "chip_day_left", state.daysRemaining) to Pal.teal
            else -> I18n.t(lang, "chip_day_none") to Pal.Warm
        }
        // Any legacy licence shows the single active chip, with no day count.
        Billing.LEGACY -> I18n.t(lang, "chip_active") to Pal.teal
        // No billing shows the same warm-coloured text as a day account with no days left.
        Billing.NONE -> I18n.t(lang, "chip_day_none") to Pal.Warm
    }
    // A legacy licence is tested before dayActive, so a legacy user always sees the capacity text
    // even while a day is active. Without either, the line asks for a pass.
    val pickSub = when {
        state.billing == Billing.LEGACY -> I18n.f(lang, "pick_sub", state.capacity())
        state.dayActive -> I18n.t(lang, "pick_sub_day")
        else -> I18n.t(lang, "pick_sub_need_pass")
    }

    // The padding comes after verticalScroll, so it scrolls with the content rather than framing a
    // fixed viewport.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The billing chip is drawn first, then the fixed secure chip in the muted colour.
            listOf(billingChip, I18n.t(lang, "chip_secure") to Pal.muted).forEach { (text, color) ->
                Text(
                    text, color = color, fontSize = 9.5.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clip(RoundedCornerShape(50)).border(1.dp, Pal.line2, RoundedCornerShape(50))
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(I18n.t(lang, "home_h1"), color = Pal.text, fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp)
        Spacer(Modifier.height(6.dp))
        Text(I18n.t(lang, "home_sub1"), color = Pal.muted, fontSize = 12.5.sp)
        Text(I18n.t(lang, "home_sub2"), color = Pal.faint, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))

        // The pick card
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Pal.tile)
                .border(1.dp, Pal.lineBright, RoundedCornerShape(18.dp)).clickable(onClick = pick)
                .padding(vertical = 26.dp, horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The plus badge uses the same accent gradient as AccentButton.
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(Pal.accentGradient),
                contentAlignment = Alignment.Center,
            ) { Text("+", color = Pal.dark, fontSize = 24.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(12.dp))
            Text(I18n.t(lang, "pick_title"), color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(pickSub, color = Pal.muted, fontSize = 11.5.sp, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(10.dp))

        // Several files at once: the same picker, which lets the user tick several PDFs
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Pal.panel)
                .border(1.dp, Pal.line, RoundedCornerShape(14.dp)).clickable(onClick = pick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Opens the same picker as the card above.
            Text(I18n.t(lang, "pick_more"), color = Pal.teal, fontSize = 9.5.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(I18n.t(lang, "multi_title"), color = Pal.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(I18n.t(lang, "multi_sub"), color = Pal.faint, fontSize = 11.sp)
            }
            Text("›", color = Pal.teal, fontSize = 18.sp)
        }
        Spacer(Modifier.height(18.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(I18n.t(lang, "formats_label"), color = Pal.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text(I18n.t(lang, "formats_after"), color = Pal.faint, fontSize = 9.5.sp)
        }
        Spacer(Modifier.height(8.dp))
        // chunked(2) turns the six formats into three rows of two tiles in FORMATS order. With an
        // odd count the last row would hold one tile, which would take the full width because it
        // is the only weighted child.
        FORMATS.chunked(2).forEach { pair ->
            Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                pair.forEach { (name, key) ->
                    Column(
                        Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(Pal.panel)
                            .border(1.dp, Pal.line, RoundedCornerShape(12.dp)).padding(horizontal = 10.dp, vertical = 8.dp),
                    ) {
                        Text(name, color = Pal.teal, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(I18n.t(lang, key), color = Pal.muted, fontSize = 10.sp)
                    }
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(I18n.t(lang, "recent"), color = Pal.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // The clear link is shown only when there is history to clear.
            if (cs.history.value.isNotEmpty()) {
                Text(
                    I18n.t(lang, "clear_history"), color = Pal.faint, fontSize = 10.5.sp,
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable {
                        scope.launch {
                            // resetHistory gets the same kind of state set as deleteTask, so
                            // clearing leaves no open review, picked file or task counter behind.
                            resetHistory(cs.context, cs.history, cs.docs, cs.docSources, cs.drafts, cs.onFullscreen,
                                cs.compareId, cs.activeRow, cs.editingRow, cs.picked, cs.activeId, cs.reviewFromParse,
                                cs.taskNo, cs.taskAt, cs.stage)
                        }
                    }.padding(horizontal = 6.dp, vertical = 4.dp),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // RecentSectionContent gets the full history as well as its first three tasks. take(3) on
        // a shorter list returns the whole list, so one or two tasks show as they are.
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Pal.panel).border(1.dp, Pal.line, RoundedCornerShape(16.dp))) {
            // The three newest tasks; the rest are in the sheet of all records.
            RecentSectionContent(
                cs.history.value, lang, cs.history.value.take(3), { showAll.value = true },
                cs.drafts.value, open, delete,
            )
        }
        Spacer(Modifier.height(14.dp))
        Text(
            I18n.t(lang, "privacy_line"), color = Pal.faint, fontSize = 10.5.sp, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        )
    }

    // The sheet is drawn outside the scrolling column. Opening a record first hides the sheet and
    // then runs the same open as the Recent box, while deleting leaves the sheet up.
    if (showAll.value) {
        RecentAllSheet(
            cs.history.value, cs.drafts.value, lang,
            onOpen = { showAll.value = false; open(it) }, onDelete = delete, onDismiss = { showAll.value = false },
        )
    }
}
