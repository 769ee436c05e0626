/*
 * Writes small text-layer statement PDFs for the tests: Helvetica (not embedded), one account,
 * a Date/Description/Amount/Balance header, an opening balance and, per page, rows of
 * "dd/mm/yyyy  description  amount  balance" with a running balance.
 */
package com.torvarel.app

import java.io.File
import java.util.Locale

/** One transaction line as written, with the values the engine should read back. */
data class StatementLine(val date: String, val desc: String, val amount: Double, val balance: Double)

object StatementPdf {
    private val DESCS = listOf("SALARY ACME LTD", "GROCERY MART", "ELECTRIC CO BILL", "COFFEE HOUSE", "FUEL STATION")

    /** Writes [pages] pages of [rowsPerPage] rows each into [file] and returns the rows. */
    fun write(file: File, pages: Int = 2, rowsPerPage: Int = 5, seed: Int = 1, account: String = "12-3456-7890123"): List<StatementLine> {
        var balance = 1000.0
        var day = 0
        val lines = mutableListOf<StatementLine>()
        val contents = (0 until pages).map { p ->
            val sb = StringBuilder()
            fun text(x: Double, y: Int, s: String) = sb.append("BT /F1 10 Tf %.2f %d Td (%s) Tj ET\n".format(Locale.US, x, y, s))
            fun right(x: Double, y: Int, s: String) = text(x - s.length * 5.56, y, s)
            var y = 750
            text(50.0, y, "Example Bank"); y -= 16
            text(50.0, y, "Account No: $account"); y -= 22
            text(50.0, y, "Date"); text(120.0, y, "Description"); right(400.0, y, "Amount"); right(530.0, y, "Balance"); y -= 16
            if (p == 0) { text(120.0, y, "Opening balance"); right(530.0, y, money(balance)); y -= 14 }
            repeat(rowsPerPage) { r ->
                day++
                val amount = if ((r + seed) % 3 == 0) 250.0 + seed * 10 + day else -(12.5 * day + seed)
                balance = Math.round((balance + amount) * 100) / 100.0
                val date = "%02d/01/2024".format(Locale.US, day)
                val desc = DESCS[(day + seed) % DESCS.size]
                text(50.0, y, date); text(120.0, y, desc); right(400.0, y, money(amount)); right(530.0, y, money(balance))
                lines += StatementLine(date, desc, amount, balance)
                y -= 12
            }
            sb.toString()
        }
        file.writeBytes(pdf(contents))
        return lines
    }

    /**
     * Writes one page: a header row and [rows], columns at [xs] (left-aligned text in the first two,
     * right-aligned numbers after them), with [preamble] lines above.
     */
    fun table(file: File, preamble: List<String>, header: List<String>, rows: List<List<String>>,
              xs: List<Double> = listOf(50.0, 120.0, 330.0, 420.0, 530.0)) {
        val sb = StringBuilder()
        var y = 750
        fun line(cells: List<String>) {
            cells.forEachIndexed { i, c ->
                if (c.isEmpty()) return@forEachIndexed
                val x = if (i < 2) xs[i] else xs[i] - c.length * 5.56
                sb.append("BT /F1 10 Tf %.2f %d Td (%s) Tj ET\n".format(Locale.US, x, y, c.replace("(", "\\(").replace(")", "\\)")))
            }
            y -= 14
        }
        preamble.forEach { line(listOf(it)) }
        line(header)
        rows.forEach { line(it) }
        file.writeBytes(pdf(listOf(sb.toString())))
    }

    private fun money(v: Double) = (if (v < 0) "-" else "") + "%,.2f".format(Locale.US, Math.abs(v))

    private fun pdf(contents: List<String>): ByteArray {
        val objs = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${contents.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${contents.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        )
        contents.forEachIndexed { i, c ->
            objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objs += "<< /Length ${c.length} >>\nstream\n$c\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(Locale.US, it)) }
        out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
