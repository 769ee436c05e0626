/*
 * A bordered text button in the palette's colours.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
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
 * The caller's modifier comes first, so a height or width it sets covers the whole button, border
 * included. Clip sits before clickable, so the ripple stays inside the 12 dp rounded outline.
 */
@Composable
internal fun OutlineButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Padding comes after clickable, so the 12 dp side margins are part of the tap area. There is
    // no vertical padding, so callers set the height themselves; the Quota tab uses 38 dp.
    Box(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, Pal.lineBright, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Pal.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
