/*
 * The sheet of all history records that "show all" opens from the Recent list, ten at a time.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.storage.DraftMeta
import com.torvarel.app.storage.HistoryTask

/** Lists [tasks] with their drafts; each "load more" shows ten more. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RecentAllSheet(
    tasks: List<HistoryTask>,
    drafts: Map<Long, DraftMeta>,
    lang: AppLang,
    onOpen: (HistoryTask) -> Unit,
    onDelete: (HistoryTask) -> Unit,
    onDismiss: () -> Unit,
) {
    // The count starts at ten rows. remember has no key here, so the count keeps its value while
    // the sheet stays composed, even if tasks changes. It goes back to ten only when the sheet
    // leaves composition.
    val shown = remember { mutableStateOf(10) }
    // skipPartiallyExpanded opens the sheet at full height instead of stopping half-way.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Pal.panel,
        contentColor = Pal.text,
        dragHandle = { BottomSheetDefaults.DragHandle(color = Pal.lineBright) },
    ) {
        // navigationBarsPadding keeps the last row and the load-more link above the system
        // navigation bar.
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).navigationBarsPadding().padding(bottom = 14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(I18n.t(lang, "recent_all_title"), color = Pal.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                // This count is of all tasks, not only the rows currently shown.
                Text(I18n.f(lang, "recent_all_count", tasks.size), color = Pal.muted, fontSize = 10.sp)
            }
            Spacer(Modifier.height(10.dp))
            // weight(1f, fill = false) lets a short list shrink to its content. A long list is
            // capped to the space under the header, so the header stays put while the list
            // scrolls.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                // Every row after the first gets a 1 dp divider above it. The boolean passed to
                // HistoryRow is true on every second row (index 1, 3, …), and draftOfTask finds
                // the task's entry in drafts.
                tasks.take(shown.value).forEachIndexed { i, t ->
                    if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(Pal.line))
                    HistoryRow(t, i % 2 == 1, lang, draftOfTask(t, drafts), { onOpen(t) }, { onDelete(t) })
                }
                // The link shows how many tasks are still hidden. With 23 tasks and 10 shown it
                // offers 13. After one tap 20 are shown and it offers 3. After another tap
                // take(30) shows all 23 and the link disappears.
                if (tasks.size > shown.value) {
                    Text(
                        I18n.f(lang, "recent_load_more", tasks.size - shown.value),
                        color = Pal.teal, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .clickable { shown.value += 10 }.padding(vertical = 13.dp, horizontal = 4.dp),
                    )
                }
            }
        }
    }
}
