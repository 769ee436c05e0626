/*
 * The bottom bar of the three tabs, drawn as pills; the chosen one is filled with the accent.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

/** Tabs in order: Convert, Activate, Quota; [onSelect] gets the tapped index. */
@Composable
internal fun PillTabBar(selected: Int, lang: AppLang, onSelect: (Int) -> Unit) {
    // Each key's index is both the value passed to onSelect and the value compared with
    // [selected]. The order must therefore match the tab indexes the caller switches on; the Quota
    // tab, for instance, sets index 1 to reach the plans.
    val keys = listOf("tab_convert", "tab_activate", "tab_quota")
    // Modifier order matters here. The outer padding lies on the screen background before the
    // clip. Then come the rounded panel and its border. Last, 4 dp of inner padding keeps the
    // pills off the border.
    Row(
        Modifier.fillMaxWidth().background(Pal.Bg).padding(horizontal = 14.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(50)).background(Pal.panel)
            .border(1.dp, Pal.line, RoundedCornerShape(50)).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        keys.forEachIndexed { idx, key ->
            val on = idx == selected
            // weight(1f) gives each pill an equal share of the width. Only the selected pill gets
            // the accent gradient, and because clip comes first, the gradient is cut to the pill
            // shape.
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(50))
                    .then(if (on) Modifier.background(Pal.accentGradient) else Modifier)
                    .clickable { onSelect(idx) }
                    .padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The selected pill uses dark text so it reads on the gradient; the others use
                // muted text.
                Text(
                    I18n.t(lang, key), fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    color = if (on) Pal.dark else Pal.muted,
                )
            }
        }
    }
}
