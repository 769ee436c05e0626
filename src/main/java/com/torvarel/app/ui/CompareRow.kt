/*
 * One line of the compare screen's rows table: date, description, amount, issue mark, a fix chip
 * on the selected row, and a verified check.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

/**
 * Draws [row] on one line, tinted when [selected]. A tap calls [onSelect], a long press or the fix
 * chip (shown on the selected row) calls [onEdit], and the check box calls [onToggle]. A dot marks
 * an open issue: strong red for a balance difference, faded red for low confidence.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CompareRow(
    row: ReviewRow,
    lang: AppLang,
    selected: Boolean,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onToggle: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) Pal.teal.copy(alpha = 0.10f) else Pal.tile)
            .combinedClickable(onLongClick = onEdit, onClick = onSelect)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(row.date, color = Pal.muted, fontSize = 10.sp, maxLines = 1, modifier = Modifier.width(64.dp))
        Text(row.desc, color = Pal.text, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f))
        val issue = row.issue
        if (issue != null && !row.verified) Box(
            Modifier.size(6.dp).clip(CircleShape)
                .background(if (issue == ISSUE_DIFF) Pal.danger else Pal.danger.copy(alpha = 0.5f))
        )
        Text(reviewMoney(row.amount), color = if (row.amount < 0) Pal.danger else Pal.text, fontSize = 11.sp,
            fontWeight = FontWeight.Medium, maxLines = 1)
        if (selected) Text(
            I18n.t(lang, "fix_row"), color = Pal.teal, fontSize = 9.5.sp,
            modifier = Modifier.clip(RoundedCornerShape(50)).border(1.dp, Pal.teal.copy(alpha = 0.45f), RoundedCornerShape(50))
                .clickable(onClick = onEdit).padding(horizontal = 8.dp, vertical = 2.dp),
        )
        val checkLabel = I18n.t(lang, "row_verified")
        Box(
            Modifier.size(20.dp).clip(RoundedCornerShape(5.dp))
                .background(if (row.verified) Pal.teal else Pal.panel)
                .border(1.dp, if (row.verified) Pal.teal else Pal.lineBright, RoundedCornerShape(5.dp))
                .toggleable(row.verified, role = Role.Checkbox) { onToggle() }
                .semantics { contentDescription = checkLabel },
            contentAlignment = Alignment.Center,
        ) {
            if (row.verified) Text("✓", color = Pal.dark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
