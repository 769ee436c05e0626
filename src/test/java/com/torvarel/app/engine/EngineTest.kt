/*
 * The engine page through PdfEngine as the app joins it (its WebView runs the page in the Node
 * stand-in): parsing a statement, every export kind, the error path, and the reading rules for
 * amounts and dates.
 */
package com.torvarel.app.engine

import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.StatementPdf
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Drives PdfEngine's parse and export calls from JUnit under Robolectric and checks what they
 * return. onEngine starts each suspend call and keeps idling the main looper until it finishes or
 * 60 seconds pass; parse and export wrap it. The parse tests write statement PDFs with
 * StatementPdf and compare rows, page lines, bbox and progress. The export tests send two fixed
 * JSON rows and decode the Base64 result into text or zip entries. Each test has its own engine,
 * destroyed after it.
 */
@RunWith(AndroidJUnit4::class)
class EngineTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh engine and tearDown
     * destroys it.
     */
    private val engine = PdfEngine(context)

    @After
    fun tearDown() = engine.destroy()

    /** Runs [block] while idling the main looper, which PdfEngine posts its page calls to. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> onEngine(block: suspend () -> T): T {
        // Unconfined starts block on the calling thread. runCatching keeps any exception inside
        // the Deferred, so getOrThrow rethrows it here and does not hand it to GlobalScope.
        val d = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { runCatching { block() } }
        val end = System.currentTimeMillis() + 60_000
        // If the 60-second limit passes first, getCompleted throws IllegalStateException because
        // the Deferred is still active.
        while (!d.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // getCompleted is an experimental coroutines API, so its opt-in warning is suppressed
        // here.
        @Suppress("OPT_IN_USAGE")
        return d.getCompleted().getOrThrow()
    }

    private fun parse(file: File): JSONObject = onEngine { engine.parse(file, 100, null) }

    private fun rows(json: JSONObject): List<JSONObject> = json.getJSONArray("rows").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun parsesTwoPageStatement() {
        val file = File(context.cacheDir, "s.pdf")
        val lines = StatementPdf.write(file, pages = 2, rowsPerPage = 5)
        val progress = mutableListOf<Int>()
        // The callback's first argument is the page number, so a two-page file must report 1 and
        // then 2.
        val json = onEngine { engine.parse(file, 100) { no, _ -> progress += no } }
        assertEquals(2, json.getInt("pages"))
        assertEquals(2, json.getInt("totalPages"))
        assertEquals(listOf(1, 2), progress)
        val rows = rows(json)
        // Rows are compared in order, so every written line must come back as exactly one row in
        // the same order.
        assertEquals(lines.map { it.amount }, rows.map { it.getDouble("amount") })
        assertEquals(lines.map { it.balance }, rows.map { it.getDouble("balance") })
        assertEquals("2024-01-01", rows[0].getString("date"))
        // With 5 rows per page, indices 0–4 are page 1, so index 7 is the third row of page 2.
        assertEquals("12-3456-7890123", rows[7].getString("account"))
        assertEquals(2, rows[7].getInt("page"))
        val pageLines = json.getJSONArray("pageLines").getJSONArray(0)
        assertEquals("Example Bank", pageLines.getString(0))
        // A row's raw_text must match one of the extracted lines of its page exactly.
        assertTrue((0 until pageLines.length()).any { pageLines.getString(it) == rows[0].getString("raw_text") })
        // bbox is measured from the page's top-left corner: the first row (y 682 of 792) sits about 100 pt down.
        val bbox = rows[0].getJSONArray("bbox")
        assertTrue(bbox.getDouble(1) in 90.0..130.0 && bbox.getDouble(3) > bbox.getDouble(1))
    }

    @Test
    fun notAPdfFailsWithThePagesMessage() {
        val file = File(context.cacheDir, "x.pdf").apply { writeText("hello, no pdf here") }
        // runCatching receives the exception that onEngine rethrows through getOrThrow.
        val e = runCatching { parse(file) }.exceptionOrNull()
        assertTrue(e is IllegalStateException)
        assertEquals("This file is not a valid PDF", e!!.message)
    }

    @Test
    fun readsSignsSeparatorsAndColumns() {
        val file = File(context.cacheDir, "dc.pdf")
        // Separate Debit and Credit columns: 1,200.00 under Debit must come back as -1200 and
        // 50.25 under Credit as +50.25. 01/13 is read month-first. The account comes from the
        // header line.
        StatementPdf.table(file, listOf("Account number 555"), listOf("Date", "Description", "Debit", "Credit", "Balance"),
            listOf(listOf("01/13/2024", "RENT", "1,200.00", "", "800.00"),
                listOf("01/14/2024", "REFUND", "", "50.25", "850.25")))
        val dc = rows(parse(file))
        assertEquals(listOf(-1200.0, 50.25), dc.map { it.getDouble("amount") })
        assertEquals("2024-01-13", dc[0].getString("date"))
        assertEquals("555", dc[0].getString("account"))

        // The same file is overwritten with a table whose amounts carry their own signs: "1.234,50
        // DR" gives -1234.5, "2.000,00 CR" gives 2000, and "(5.00)" gives -5.
        StatementPdf.table(file, emptyList(), listOf("Date", "Details", "", "Amount", "Balance"),
            listOf(listOf("02 Mar 2024", "CARD", "", "1.234,50 DR", "100,00"),
                listOf("13/03/2024", "WAGES", "", "2.000,00 CR", "2.100,00"),
                listOf("14/03/2024", "FEE", "", "(5.00)", "2.095,00")))
        val signs = rows(parse(file))
        assertEquals(listOf(-1234.5, 2000.0, -5.0), signs.map { it.getDouble("amount") })
        // 13/03 shows the document is day-first.
        assertEquals("2024-03-02", signs[0].getString("date"))
    }

    private fun export(kind: String): String = onEngine {
        // The first description holds a comma and quotes, so it exercises CSV quoting. The second
        // amount is an integer.
        val rows = JSONArray()
            .put(JSONObject().put("date", "2024-01-02").put("desc", "COFFEE, \"BEST\"").put("amount", -3.5).put("balance", 96.5).put("account", "77"))
            .put(JSONObject().put("date", "2024-01-03").put("desc", "SALARY").put("amount", 1000).put("balance", 1096.5).put("account", "77"))
        engine.export(kind, rows.toString(), "March", "standard")
    }

    private fun text(kind: String) = String(Base64.decode(export(kind), Base64.DEFAULT))

    @Test
    fun exportsCsv() {
        // One header line plus the two rows.
        val lines = text("csv").trim().lines()
        assertEquals(3, lines.size)
        // The field is quoted and its inner quotes are doubled, following the usual CSV
        // convention.
        assertTrue(lines[1].contains("\"COFFEE, \"\"BEST\"\"\"") && lines[1].contains("-3.5"))
    }

    @Test
    fun exportsXlsx() {
        val zip = ZipInputStream(Base64.decode(export("xlsx"), Base64.DEFAULT).inputStream())
        // An xlsx file is a zip of XML parts, so each entry's name is mapped to its text.
        val xml = generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().toString(Charsets.UTF_8) }
        val all = xml.values.joinToString()
        // 996.5 is -3.5 + 1000, a value that neither input row contains.
        assertTrue(all.contains("SALARY") && all.contains("996.5"))
    }

    @Test
    fun exportsOfxQfxQbo() {
        for (kind in listOf("ofx", "qfx", "qbo")) {
            val t = text(kind)
            assertTrue(t.startsWith("OFXHEADER:100"))
            assertEquals(2, Regex("<STMTTRN>").findAll(t).count())
            assertTrue(t.contains("<TRNAMT>-3.50") && t.contains("<DTPOSTED>20240103") && t.contains("<ACCTID>77"))
            // Only qfx and qbo must carry the INTU.BID tag.
            assertEquals(kind != "ofx", t.contains("<INTU.BID>"))
        }
    }

    @Test
    fun exportsQif() {
        val t = text("qif")
        assertTrue(t.startsWith("!Type:Bank"))
        // QIF writes the date as MM/DD/YYYY after D, the amount after T and the description after
        // P.
        assertTrue(t.contains("D01/02/2024") && t.contains("T-3.50") && t.contains("PSALARY"))
        // Each record ends with a line holding only ^, so two rows give two.
        assertEquals(2, t.lines().count { it == "^" })
    }
}
