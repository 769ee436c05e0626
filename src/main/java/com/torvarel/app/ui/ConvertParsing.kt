/*
 * The Convert tab's PARSING screen: the run's progress and its queue of files while parsing, then
 * the results and the way on to proofreading. Leaving it cancels the run (cancelParsing).
 */
package com.torvarel.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.I18n

/**
 * Redraws from the parse queue and the parse job: the same screen shows the running state while a
 * job exists and the results once parseJob is null.
 */
@Composable
internal fun ConvertParsing(cs: ConvertState) {
    val lang = cs.lang.value
    val queue = cs.parseQueue.value
    // Running follows the job rather than the queue statuses, so the results view appears only
    // once parseJob has been cleared.
    val running = cs.parseJob.value != null
    // A status of 2 counts as parsed, while finished counts every status of 2 or more. For
    // example, statuses [2, 3, 0] give done 1 and finished 2.
    val done = queue.filter { it.status == 2 }
    val finished = queue.count { it.status >= 2 }
    // The ‹ arrow, the system Back and the Cancel button all run this same cancel, which also
    // sends the screen back to PICKED.
    val cancel = { cancelParsing(cs.onFullscreen, cs.cancelParse, cs.parseJob, cs.parseQueue, cs.stage) }
    BackHandler(onBack = cancel)

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            "‹", color = Pal.text, fontSize = 24.sp,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = cancel).padding(horizontal = 8.dp),
        )
        if (running) {
            Text(I18n.t(lang, "parsing_title"), color = Pal.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Files started so far plus those still waiting: the run's targets.
            val total = cs.parseIndex.value + queue.count { it.status == 0 }
            // For example, parseIndex 2 with three files still at status 0 gives the arguments 2
            // and 5.
            Text(I18n.f(lang, "parsing_running", cs.parseIndex.value, total), color = Pal.muted, fontSize = 12.sp)
        } else {
            Text(I18n.t(lang, "parsed_title"), color = Pal.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // The summary adds up the rows of the parsed files only.
            Text(I18n.f(lang, "parsed_summary", done.size, done.sumOf { it.rows }), color = Pal.muted, fontSize = 12.sp)
        }
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(Pal.line)) {
            if (queue.isNotEmpty()) {
                // The fraction is finished over queue size, for example 2 of 4 gives 0.5. The
                // isNotEmpty guard keeps it from dividing by zero.
                Box(Modifier.fillMaxWidth(finished / queue.size.toFloat()).height(6.dp).background(Pal.accentGradient))
            }
        }
        Spacer(Modifier.height(6.dp))
        // The all-done text needs every queue entry at status 2; any other mix shows the finished
        // count instead.
        val progress = if (!running && queue.isNotEmpty() && done.size == queue.size) I18n.t(lang, "parsed_all_done")
        else I18n.f(lang, "parsed_progress", finished, queue.size)
        Text(progress, color = if (running) Pal.faint else Pal.teal, fontSize = 11.sp)
        Spacer(Modifier.height(16.dp))
        Text(I18n.t(lang, "parse_queue"), color = Pal.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            queue.forEach { ParseQueueRow(it, lang) }
        }
        if (running) {
            OutlineButton(I18n.t(lang, "cancel"), Modifier.fillMaxWidth().height(44.dp), onClick = cancel)
        } else {
            // Enabled only when at least one file parsed. finishParsing gets the job, queue and
            // review states it hands over to proofreading.
            AccentButton(I18n.t(lang, "parse_done_btn"), enabled = done.isNotEmpty()) {
                finishParsing(cs.parseJob, cs.parseQueue, cs.docs, cs.cameBackFromReview, cs.onFullscreen, cs.activeId,
                    cs.compareId, cs.activeRow, cs.editingRow, cs.showPicker, cs.reviewFromParse, cs.stage)
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}
