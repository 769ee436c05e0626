/*
 * The square check box drawn in the export screens' choice rows (the row itself toggles).
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Checked draws a teal fill and border with a dark tick; unchecked draws the panel fill with the
 * bright border and no tick. It has no click handling of its own, so the surrounding row must do
 * the toggling. The look matches the verified box in CompareRow.
 */
@Composable
internal fun CheckMark(checked: Boolean) {
    Box(
        Modifier.size(20.dp).clip(RoundedCornerShape(5.dp))
            .background(if (checked) Pal.teal else Pal.panel)
            .border(1.dp, if (checked) Pal.teal else Pal.lineBright, RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The tick is drawn only when checked.
        if (checked) Text("✓", color = Pal.dark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
