/*
 * One transaction in the review list: an issue bar, description and date, amount and balance, and
 * a check once verified.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

/**
 * The bar on the left tells the row's state: teal once verified, red for a balance difference,
 * orange for low confidence, none otherwise. A tap opens the row's sheet ([onClick]), a long press
 * the compare view ([onLongClick]).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ReviewRowItem(
    row: ReviewRow,
    lang: AppLang,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // Checked top to bottom, so a verified row shows teal even if its issue is still a diff or a
    // low-confidence tag.
    val bar = when {
        row.verified -> Pal.teal
        row.issue == ISSUE_DIFF -> Pal.danger
        row.issue == ISSUE_LOW -> Pal.Warm
        else -> Color.Transparent
    }
    // IntrinsicSize.Min gives the row its content's height, which lets the bar's fillMaxHeight
    // match the text. The outer padding spaces rows outside the clip, and the clip comes before
    // background and click so the fill and ripple keep the rounded corners.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(vertical = 2.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) Pal.teal.copy(alpha = 0.10f) else Pal.tile)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(end = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A transparent bar still takes its 3 dp, so the text starts at the same place in every
        // row.
        Box(Modifier.width(3.dp).fillMaxHeight().background(bar))
        Spacer(Modifier.width(10.dp))
        // Takes all width the amount column leaves, so a long description is cut to one line with
        // an ellipsis instead of pushing the amount off.
        Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
            Text(row.desc, color = Pal.text, fontSize = 12.sp, fontWeight = FontWeight.Medium, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Text(row.date, color = Pal.faint, fontSize = 10.sp)
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // Only a negative amount turns red; zero and positive amounts use the normal text
            // colour.
            Text(reviewMoney(row.amount), color = if (row.amount < 0) Pal.danger else Pal.text, fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold)
            // The balance line appears only when the row has a balance; for a null balance the
            // column shows just the amount.
            row.balance?.let { Text(I18n.f(lang, "balance_line", reviewMoney(it)), color = Pal.faint, fontSize = 9.5.sp) }
        }
        // The check comes with its own spacer, so unverified rows end right at the amount column.
        if (row.verified) {
            Spacer(Modifier.width(8.dp))
            Text("✓", color = Pal.teal, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
