/*
 * One labelled figure in the Quota tab, such as the days left or the expiry date.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun QuotaStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(label, color = Pal.faint, fontSize = 10.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        Text(value, color = Pal.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
