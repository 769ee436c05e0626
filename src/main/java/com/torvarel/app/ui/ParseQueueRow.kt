/*
 * One file of the parse queue: its name and status (waiting, parsing with progress, done with
 * pages and rows, failed).
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

/** [item].status as startParsing writes it: 0 waiting, 1 parsing, 2 done, 3 failed. */
@Composable
internal fun ParseQueueRow(item: ParseFileState, lang: AppLang) {
    // The status label and its colour are chosen together. Any status other than 1, 2 or 3 falls
    // to the waiting case, so an unknown code shows as waiting.
    val (status, color) = when (item.status) {
        1 -> I18n.f(lang, "queue_parsing_pct", item.progress) to Pal.Cyan
        2 -> I18n.t(lang, "queue_done") to Pal.teal
        3 -> I18n.t(lang, "queue_error") to Pal.danger
        else -> I18n.t(lang, "queue_waiting") to Pal.faint
    }
    // The border brightens only while this file is being parsed, which picks out the running item
    // in the list.
    Column(
        Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(RoundedCornerShape(14.dp)).background(Pal.panel)
            .border(1.dp, if (item.status == 1) Pal.lineBright else Pal.line, RoundedCornerShape(14.dp)).padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The name takes all the width left beside the status label. A long name is cut with
            // an ellipsis rather than pushing the status out of the row.
            Text(
                item.name, color = Pal.text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            Text(status, color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        // Below the name line the row shows a progress bar while parsing, page and row counts when
        // done, and a failure note when failed. Nothing is shown while waiting.
        when (item.status) {
            1 -> {
                Spacer(Modifier.height(8.dp))
                Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(Pal.line)) {
                    // The fill's width is progress / 100 of the track, so progress is read as a
                    // percentage. For example, 40 fills 40% of the 4 dp track drawn over Pal.line.
                    Box(Modifier.fillMaxWidth(item.progress / 100f).height(4.dp).background(Pal.accentGradient))
                }
            }
            // queue_meta receives the page count first and the row count second.
            2 -> Text(I18n.f(lang, "queue_meta", item.pages, item.rows), color = Pal.muted, fontSize = 11.sp)
            3 -> Text(I18n.t(lang, "queue_failed"), color = Pal.faint, fontSize = 11.sp)
        }
    }
}
