/*
 * Rules the Convert tab rests on: enqueue's de-duplication of picked files, a parse of the same
 * file replacing its earlier result (launchParsing → startParsing with the engine page) and
 * deleting only its own cached inputs, and
 * LocalStats' task grouping, numbering and limit.
 */
package com.torvarel.app.convert

import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.StatementPdf
import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.storage.LocalStats
import com.torvarel.app.storage.StatementStore
import com.torvarel.app.ui.AppState
import com.torvarel.app.ui.ConvertState
import com.torvarel.app.ui.PickedFile
import com.torvarel.app.ui.Stage
import com.torvarel.app.ui.enqueue
import com.torvarel.app.ui.launchParsing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class ConvertRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val notes = mutableListOf<String>()
    private val notify: (String, (() -> Unit)?) -> Unit = { m, _ -> notes += m }

    @Test
    fun enqueueAddsOnlyFilesNotPickedYet() = runBlocking {
        val a = File(context.cacheDir, "a.pdf").also { StatementPdf.write(it) }
        val b = File(context.cacheDir, "b.pdf").also { StatementPdf.write(it, seed = 2) }
        val picked = mutableStateOf(emptyList<PickedFile>())
        val stage = mutableStateOf(Stage.HOME)
        enqueue(notify, AppLang.EN, {}, listOf(Uri.fromFile(a)), context, picked, stage)
        enqueue(notify, AppLang.EN, {}, listOf(Uri.fromFile(a), Uri.fromFile(b)), context, picked, stage)
        assertEquals(listOf(Uri.fromFile(a), Uri.fromFile(b)), picked.value.map { it.uri })
        assertEquals(Stage.PICKED, stage.value)

        // The same uri with another size is another file; a later stage gains it and stays.
        a.appendBytes(ByteArray(10))
        stage.value = Stage.REVIEW
        enqueue(notify, AppLang.EN, {}, listOf(Uri.fromFile(a)), context, picked, stage)
        assertEquals(listOf(a.length() - 10, b.length(), a.length()), picked.value.map { it.size })
        assertEquals(Stage.REVIEW, stage.value)
        assertEquals(emptyList<String>(), notes)
    }

    @Test
    fun parsingTheSameFileAgainReplacesItsEarlierResult() {
        val files = listOf("may.pdf", "june.pdf").mapIndexed { i, name ->
            val file = File(context.cacheDir, name).also { StatementPdf.write(it, seed = i) }
            PickedFile(Uri.fromFile(file), name, file.length())
        }
        val (may, june) = files
        val engine = PdfEngine(context)
        val cs = ConvertState(context, AppState(context), engine, mutableStateOf(AppLang.EN), notify, {})
        cs.picked.value = files
        val scope = CoroutineScope(Dispatchers.Main)
        fun parse(targets: List<PickedFile>): List<Long> {
            launchParsing(cs, scope, targets)
            val end = System.currentTimeMillis() + 60_000
            while (cs.parseJob.value != null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            assertEquals(listOf(2, 2), cs.parseQueue.value.map { it.status })
            return cs.parseQueue.value.map { it.resultId }
        }
        // The input a later session (token past both runs) is copying is not these runs' to delete.
        val pdfDir = File(context.cacheDir, "pdf").apply { mkdirs() }
        val newer = File(pdfDir, "input-${cs.parseToken.value + 3}-0-0.pdf").apply { writeText("%PDF") }
        val (oldMay, juneId) = parse(files)
        // Parsing May alone again: June keeps its result and its place in the queue.
        val (newMay, juneKept) = parse(listOf(may))
        engine.destroy()

        assertEquals(listOf(newer.name), pdfDir.list()!!.filter { it.startsWith("input-") })
        assertEquals(juneId, juneKept)
        assertNotEquals(oldMay, newMay)
        assertEquals(setOf(juneId, newMay), cs.docs.value.map { it.id }.toSet())
        assertEquals(mapOf(juneId to june.uri, newMay to may.uri), cs.docSources.value)
        assertNull(StatementStore.load(context, oldMay))
        assertNotNull(StatementStore.load(context, newMay))
        // Both runs belong to one task, which now holds the new result in place of the old one.
        val task = LocalStats.tasks(context).single()
        assertEquals(cs.taskNo.value to listOf(juneId, newMay), task.no to task.files.map { it.id })
        assertEquals(emptyList<String>(), notes)
    }

    @Test
    fun localStatsGroupsFilesByTaskNumbersThemAndKeepsTheNewestThirty() {
        LocalStats.addTaskFile(context, 1, 1_000, 11, "a.pdf", 2, 5)
        // A second file joins task 1 and the task keeps its first time.
        LocalStats.addTaskFile(context, 1, 9_000, 12, "b.pdf", 3, 7)
        assertEquals(listOf(1_000L to listOf(11L, 12L)), LocalStats.tasks(context).map { it.at to it.files.map { f -> f.id } })
        // A file recorded in another task leaves the first one.
        LocalStats.addTaskFile(context, 2, 2_000, 12, "b.pdf", 3, 7)
        assertEquals(listOf(2 to listOf(12L), 1 to listOf(11L)), LocalStats.tasks(context).map { it.no to it.files.map { f -> f.id } })

        // Numbers go on from the highest in use and are not handed out again after a clear.
        assertEquals(3, LocalStats.nextTaskNo(context))
        LocalStats.clearHistory(context)
        assertEquals(4, LocalStats.nextTaskNo(context))

        (1..31).forEach { LocalStats.addTaskFile(context, 100 + it, it * 10_000L, 1_000L + it, "f$it.pdf", 1, 1) }
        val kept = LocalStats.tasks(context).map { it.no }
        assertEquals((131 downTo 102).toList(), kept)
    }
}
