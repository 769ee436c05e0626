/*
 * The EXPORT_PICK stage: the loaded documents with check boxes, to choose which to export.
 */
package com.torvarel.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.I18n

/** The choice lives in [ConvertState.exportIds]; the review screen starts it with its document. */
@Composable
internal fun ExportPickScreen(cs: ConvertState) {
    val lang = cs.lang.value
    val docs = cs.docs.value
    val ids = cs.exportIds.value
    val chosen = docs.filter { it.id in ids }
    DisposableEffect(Unit) {
        cs.onFullscreen(true)
        FullscreenReset(cs.onFullscreen)
    }
    BackHandler { closeExport(cs.onFullscreen, cs.stage) }
    Column(Modifier.fillMaxSize().background(Pal.Bg)) {
        ScreenHeader(I18n.t(lang, "export_pick_title")) { closeExport(cs.onFullscreen, cs.stage) }
        Text(
            I18n.t(lang, "export_pick_sub"), color = Pal.muted, fontSize = 11.5.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        )
        val all = docs.isNotEmpty() && chosen.size == docs.size
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(10.dp))
                .toggleable(all, role = Role.Checkbox) { cs.exportIds.value = if (it) docs.map { d -> d.id }.toSet() else emptySet() }
                .padding(horizontal = 6.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CheckMark(all)
            Spacer(Modifier.width(10.dp))
            Text(I18n.t(lang, "select_all"), color = Pal.text, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            Text(I18n.f(lang, "all_files", docs.size), color = Pal.faint, fontSize = 10.5.sp)
        }
        LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            items(docs, key = { it.id }) { d ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 2.dp).clip(RoundedCornerShape(10.dp)).background(Pal.tile)
                        .toggleable(d.id in ids, role = Role.Checkbox) { cs.exportIds.value = if (it) ids + d.id else ids - d.id }
                        .padding(horizontal = 6.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CheckMark(d.id in ids)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(d.name, color = Pal.text, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                        Text(I18n.f(lang, "file_meta", d.pages, statusLabel(lang, d.status)), color = Pal.muted, fontSize = 10.sp)
                    }
                }
            }
        }
        Text(
            I18n.t(lang, "export_pick_note"), color = Pal.faint, fontSize = 10.sp, lineHeight = 14.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        )
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(I18n.f(lang, "selected_count", chosen.size, chosen.sumOf { it.pages }), color = Pal.muted, fontSize = 11.sp)
            AccentButton(I18n.t(lang, "export_next_step"), Modifier.weight(1f)) {
                if (chosen.isEmpty()) cs.notify(I18n.t(lang, "export_pick_none"), null)
                else cs.stage.value = Stage.EXPORT_FORMAT
            }
        }
    }
}
