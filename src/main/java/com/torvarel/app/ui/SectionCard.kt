/*
 * A rounded panel that groups one section of the Activate and Quota tabs.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Fills the width and lays out content in a column inside 16 dp padding.
 */
@Composable
internal fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    // One shape is shared by clip and border, so the outline follows the same rounded corners as
    // the fill.
    val shape = RoundedCornerShape(16.dp)
    // Clip before background keeps the panel colour inside the corners, and padding comes last so
    // content sits inside the border.
    Column(
        Modifier.fillMaxWidth().clip(shape).background(Pal.panel).border(1.dp, Pal.line, shape).padding(16.dp),
        content = content,
    )
}
