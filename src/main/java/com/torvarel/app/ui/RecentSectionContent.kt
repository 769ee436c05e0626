/*
 * Renders a list of saved tasks in a padded column. It decides between rows and an empty message
 * from the full task list, not the displayed subset. Each row's draft is looked up from the drafts
 * map through draftOfTask, and open and delete taps go to the caller's callbacks with that row's
 * task bound in.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.storage.DraftMeta
import com.torvarel.app.storage.HistoryTask

// Body of the recent-tasks section: the shown rows with dividers, a "show all" row
// when more tasks exist, or an empty-state text.
@Composable
internal fun RecentSectionContent(
    tasks: List<HistoryTask>,
    lang: AppLang,
    shown: List<HistoryTask>,
    onShowAll: () -> Unit,
    drafts: Map<Long, DraftMeta>,
    onOpen: (HistoryTask) -> Unit,
    onDelete: (HistoryTask) -> Unit,
) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
        // Emptiness is judged on tasks, so a non-empty tasks with an empty shown renders no rows
        // and no empty text, only the trailing link.
        if (tasks.isNotEmpty()) {
            shown.forEachIndexed { i, t ->
                if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF16222A)))
                // i % 2 == 1 is true for indices 1, 3, 5, giving HistoryRow an alternating flag.
                HistoryRow(
                    t, i % 2 == 1, lang,
                    draftOfTask(t, drafts),
                    { onOpen(t) },
                    { onDelete(t) },
                )
            }
            // With 12 tasks and 5 shown the link appears, and its label is formatted with the
            // total 12, not the 7 hidden.
            if (tasks.size > shown.size) {
                Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF16222A)))
                // Clipping before clickable keeps the press indication inside the rounded corners.
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .clickable(onClick = onShowAll)
                        .padding(horizontal = 4.dp, vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        I18n.f(lang, "recent_more", tasks.size),
                        color = Pal.teal, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                    )
                    // The weighted spacer takes the leftover width, pushing the chevron to the
                    // row's right edge.
                    Spacer(Modifier.weight(1f))
                    Text("›", color = Pal.teal, fontSize = 15.sp)
                }
            }
        } else {
            Text(
                I18n.t(lang, "recent_empty"),
                color = Pal.faint, fontSize = 11.sp,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 16.dp),
            )
        }
    }
}
