/*
 * Parses, one after another, the picked PDFs whose uri appears in targets. Each file is copied
 * into a cache input file, run through the engine, turned into a review document and recorded in
 * local stats and history. Per-file status and progress are written into parseQueue by picked
 * index. A source that is parsed again replaces its earlier documents in docs and docSources.
 * cancelParse is checked before each file and after each parse, and the finally block always
 * removes this session's cached input files.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.storage.HistoryTask
import com.torvarel.app.storage.LocalStats
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.startParsing(
  targets: List<PickedFile>,
  context: Context,
  engine: PdfEngine,
  capacity: Int,
  currentTask: Int,
  currentAt: Long,
  onNotify: (String, (() -> Unit)?) -> Unit,
  lang: AppLang,
  token: Int,
  picked: MutableState<List<PickedFile>>,
  cancelParse: MutableState<Boolean>,
  parseIndex: MutableState<Int>,
  parseQueue: MutableState<List<ParseFileState>>,
  docs: MutableState<List<ReviewDoc>>,
  docSources: MutableState<Map<Long, Uri>>,
  activeId: MutableState<Long?>,
  history: MutableState<List<HistoryTask>>,
  parseToken: MutableState<Int>,
  parseJob: MutableState<Job?>
) {
  try {
    var processed = 0
    picked.value.forEachIndexed { idx, file ->
      if (cancelParse.value) return
      // Non-target files are skipped without shifting idx, so queue updates stay aligned with
      // positions in picked.
      if (targets.none { it.uri == file.uri }) return@forEachIndexed
      processed += 1
      // parseIndex counts target files started, so the third target at picked index 5 sets it to
      // 3.
      parseIndex.value = processed
      updateQueue(parseQueue, idx) { it.copy(status = 1, progress = 4) }

      try {
        val pdfDir = File(context.cacheDir, "pdf").apply { mkdirs() }
        // The timestamp plus idx keeps names apart within one run, and the "input-<token>-" prefix
        // is what this session's finally block deletes, leaving a newer session's inputs alone.
        val input = File(pdfDir, "input-$token-${System.currentTimeMillis()}-$idx.pdf")

        withContext(Dispatchers.IO) {
          copyPickedFile(context, file, input)
        }
        // The engine's event ratio is clamped to 0..1 and mapped into 8..92, so event 50 of 100
        // gives 8 + 42 = 50.
        val json = engine.parse(input, capacity) { eventIndex, total ->
          val ratio = eventIndex.toFloat() / total.toFloat()

          /// 解析中只推进中间进度，避免完成前跳到 100%。
          val progress = (8 + 84 * ratio.coerceIn(0f, 1f)).toInt()

          updateQueue(parseQueue, idx) { it.copy(progress = progress) }
        }
        // Cancelling here drops the parse result before any document, stats or queue state
        // changes.
        if (cancelParse.value) return

        val docId = System.currentTimeMillis()
        val pdfPath =
          withContext(Dispatchers.IO) {
            savePdfPath(context, docId, file, input, json)
          }
        val parsed = buildReviewDoc(json, docId, file.name, pdfPath)
        // replaced must be read before docs and docSources are reassigned, because afterwards the
        // old ids no longer map to this uri.
        val replaced = docs.value.filter { docSources.value[it.id] == file.uri }
        docs.value = docs.value.filter { docSources.value[it.id] != file.uri } + parsed
        docSources.value = docSources.value - replaced.map { it.id }.toSet() + (parsed.id to file.uri)

        // Old PDFs are deleted only after the new document is already installed.
        if (replaced.isNotEmpty()) {
          withContext(Dispatchers.IO) {
            deleteReplacedDocs(replaced, context)
          }
        }

        activeId.value = parsed.id
        LocalStats.addTaskFile(
          context,
          currentTask,
          currentAt,
          docId,
          file.name,
          parsed.pages,
          parsed.rows.size
        )
        history.value = LocalStats.tasks(context)
        updateQueue(parseQueue, idx) {
          it.copy(
            status = 2,
            pages = parsed.pages,
            rows = parsed.rows.size,
            progress = 100,
            resultId = docId
          )
        }
      } catch (e: TimeoutCancellationException) {
        // This catch comes before CancellationException because TimeoutCancellationException is a
        // subclass of it. A timeout therefore fails only this file instead of ending the loop.
        updateQueue(parseQueue, idx) { it.copy(status = 3, progress = 0) }
        onNotify(I18n.f(lang, "parse_one_failed", file.name, e.message ?: "timeout"), null)
      } catch (e: CancellationException) {
        // Other cancellations are rethrown so the coroutine stops, and the finally block still
        // runs.
        throw e
      } catch (error: Throwable) {
        updateQueue(parseQueue, idx) { it.copy(status = 3, progress = 0) }
        onNotify(I18n.f(lang, "parse_one_failed", file.name, error.message ?: "unknown"), null)
      }
    }
  } finally {
    /// 只有最新解析会话才允许收口，旧任务被取消时不能清空新队列的 Job。
    if (parseToken.value == token) {
      parseJob.value = null
    }

    // runCatching keeps a cleanup failure from replacing an exception already propagating out of
    // the try.
    runCatching {
      File(context.cacheDir, "pdf").listFiles().orEmpty().filter { it.name.startsWith("input-$token-") }.forEach {
        it.delete()
      }
    }
  }
}
