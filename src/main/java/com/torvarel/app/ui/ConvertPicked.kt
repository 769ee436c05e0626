/*
 * The Convert tab's PICKED screen: the picked statement files, adding more, and starting the
 * parse through its confirmation (or the quota notice when no pages are left).
 */
package com.torvarel.app.ui

import android.text.format.Formatter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.torvarel.app.i18n.I18n

@Composable
internal fun ConvertPicked(cs: ConvertState) {
    val lang = cs.lang.value
    val pick = rememberPdfPicker(cs)
    // The parse run goes on in the PARSING screen, after this one has left: it needs the
    // activity's scope, not this screen's.
    val scope = LocalLifecycleOwner.current.lifecycleScope
    val back = { backToHome(cs.onFullscreen, cs.picked, cs.parseQueue, cs.cameBackFromReview, cs.taskNo, cs.taskAt, cs.stage) }
    BackHandler(onBack = back)

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            "‹", color = Pal.text, fontSize = 24.sp,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = back).padding(horizontal = 8.dp),
        )
        Text(I18n.t(lang, "picked_title"), color = Pal.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(I18n.t(lang, "picked_sub"), color = Pal.muted, fontSize = 12.sp)
        Spacer(Modifier.height(14.dp))
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            cs.picked.value.forEach { file ->
                Row(
                    Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(RoundedCornerShape(14.dp)).background(Pal.panel)
                        .border(1.dp, Pal.line, RoundedCornerShape(14.dp)).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(Pal.tile),
                        contentAlignment = Alignment.Center,
                    ) { Text("PDF", color = Pal.teal, fontSize = 9.5.sp, fontWeight = FontWeight.Bold) }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(file.name, color = Pal.text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(
                            I18n.f(lang, "file_ready", Formatter.formatShortFileSize(cs.context, file.size)),
                            color = Pal.faint, fontSize = 11.sp,
                        )
                    }
                }
            }
        }
        OutlineButton(I18n.t(lang, "btn_add_file"), Modifier.fillMaxWidth().height(44.dp), onClick = pick)
        Spacer(Modifier.height(10.dp))
        if (cs.appState.canParse()) {
            AccentButton(I18n.t(lang, "btn_start_parse")) {
                requestParsing(cs.onFullscreen, cs.picked, cs.parseQueue, cs.stage, cs.confirmParsing)
            }
        } else {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).border(1.dp, Pal.Warm, RoundedCornerShape(14.dp))
                    .padding(12.dp),
            ) {
                Text(I18n.t(lang, "quota_empty_title"), color = Pal.Warm, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(I18n.t(lang, "quota_empty"), color = Pal.muted, fontSize = 11.5.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            I18n.t(lang, "parse_local_note"), color = Pal.faint, fontSize = 10.5.sp, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    if (cs.confirmParsing.value) ParseConfirmDialog(cs, scope)
}
