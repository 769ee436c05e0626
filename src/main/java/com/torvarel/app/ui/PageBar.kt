/*
 * The compare screen's page switcher: a small pill with previous and next arrows around "k / n".
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows the 0-based [current] page as 1-based "k / [count]" between two arrows; the arrows call
 * [onPrev] and [onNext], which decide themselves whether a move is possible.
 */
@Composable
internal fun PageBar(current: Int, count: Int, onPrev: () -> Unit, onNext: () -> Unit, modifier: Modifier) {
    val shape = RoundedCornerShape(50)
    Row(
        modifier.clip(shape).background(Pal.panel.copy(alpha = 0.92f)).border(1.dp, Pal.line2, shape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("‹", color = if (current > 0) Pal.text else Pal.faint, fontSize = 15.sp,
            modifier = Modifier.clickable(onClick = onPrev).padding(horizontal = 12.dp, vertical = 2.dp))
        Text("${current + 1} / $count", color = Pal.muted, fontSize = 10.sp)
        Text("›", color = if (current < count - 1) Pal.text else Pal.faint, fontSize = 15.sp,
            modifier = Modifier.clickable(onClick = onNext).padding(horizontal = 12.dp, vertical = 2.dp))
    }
}
