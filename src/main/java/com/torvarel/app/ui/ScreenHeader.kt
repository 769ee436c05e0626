/*
 * The top line of the export screens: a back arrow and the screen's title.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Used with one back arrow and a title; the title has no line limit or weight.
 */
@Composable
internal fun ScreenHeader(title: String, onBack: () -> Unit) {
    // Same paddings as the review screen's header, so the back arrow sits in the same place on
    // every screen.
    Row(Modifier.fillMaxWidth().padding(start = 4.dp, end = 16.dp, top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // Clipped before clickable so the ripple is round; padding after clickable makes the
        // padded area part of the touch target.
        Text(
            "‹", color = Pal.text, fontSize = 24.sp,
            modifier = Modifier.clip(CircleShape).clickable(onClick = onBack).padding(horizontal = 12.dp, vertical = 2.dp),
        )
        Text(title, color = Pal.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
