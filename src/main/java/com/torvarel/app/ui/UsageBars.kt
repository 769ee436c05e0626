/*
 * The Quota tab's usage chart: one bar per month, its height relative to the busiest month, with
 * the month's pages above it and its number below.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** [months] is LocalStats.monthlyUsage: (month label, pages), oldest first. */
@Composable
internal fun UsageBars(months: List<Pair<String, Int>>) {
    val top = months.maxOfOrNull { it.second }?.coerceAtLeast(1) ?: 1
    Row(Modifier.fillMaxWidth().height(120.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        months.forEachIndexed { i, (label, pages) ->
            val last = i == months.lastIndex
            Column(Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (pages > 0) pages.toString() else "", color = Pal.muted, fontSize = 10.sp)
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                    // An empty month still shows a sliver, so the six slots stay visible.
                    Box(
                        Modifier.fillMaxWidth().fillMaxHeight((pages.toFloat() / top).coerceAtLeast(0.03f))
                            .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))
                            .then(if (last) Modifier.background(Pal.accentGradient) else Modifier.background(Pal.line2)),
                    )
                }
                Text(label, color = if (last) Pal.teal else Pal.faint, fontSize = 10.sp)
            }
        }
    }
}
