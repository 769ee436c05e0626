/*
 * The rules the review and export jobs rest on: export file names and MIME types, the amount
 * parsing of the row edit dialog, and the balance check of recomputeIssues across accounts.
 */
package com.torvarel.app.review

import com.torvarel.app.ui.ISSUE_DIFF
import com.torvarel.app.ui.ISSUE_LOW
import com.torvarel.app.ui.ReviewDoc
import com.torvarel.app.ui.ReviewRow
import com.torvarel.app.ui.exportMime
import com.torvarel.app.ui.parseAmount
import com.torvarel.app.ui.recomputeIssues
import com.torvarel.app.ui.saveRowEdit
import com.torvarel.app.ui.uniqueFileName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ReviewRulesTest {
    private fun row(account: String, amount: Double, balance: Double?, conf: Int = 95) =
        ReviewRow(1, "", null, conf, account, "2024-01-02", "x", amount, balance)

    private fun doc(vararg rows: ReviewRow) = ReviewDoc(1, "a.pdf", "a", 1, 1, emptyList(), rows.toList())

    @Test
    fun exportNamesRepeatWithinABatchOnly() {
        val seen = mutableSetOf<String>()
        assertEquals("March.csv", uniqueFileName("March", "csv", seen))
        assertEquals("March (2).csv", uniqueFileName("March", "csv", seen))
        // Names compare without case.
        assertEquals("MARCH (3).csv", uniqueFileName("MARCH", "csv", seen))
        assertEquals("March.xlsx", uniqueFileName("March", "xlsx", seen))
        assertEquals("statement.csv", uniqueFileName(" ", "csv", seen))
        assertEquals("March.csv", uniqueFileName("March", "csv", mutableSetOf()))
    }

    @Test
    fun exportMimeOfEachKind() {
        assertEquals("text/csv", exportMime("csv"))
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", exportMime("XLSX"))
        assertEquals("application/vnd.intu.qbo", exportMime("qbo"))
        assertEquals("application/x-ofx", exportMime("ofx"))
        assertEquals("application/octet-stream", exportMime("pdf"))
    }

    @Test
    fun editDialogAmounts() {
        assertEquals(1234.5, parseAmount("1,234.50")!!, 0.0)
        assertEquals(-12.5, parseAmount("-12,50")!!, 0.0)
        assertEquals(1234.0, parseAmount("1,234")!!, 0.0)
        assertEquals(1000.25, parseAmount(" $1 000.25 ")!!, 0.0)
        assertNull(parseAmount("twelve"))
        assertNull(parseAmount("NaN"))
        assertNull(parseAmount(""))

        // Saving: a fixed amount clears the difference; an unreadable amount keeps the old one and
        // an empty balance clears the balance.
        val prev = row("A", 0.0, 100.0)
        val r = row("A", 99.0, 75.0)
        val d = doc(prev, r)
        recomputeIssues(d)
        assertEquals(ISSUE_DIFF, r.issue)
        saveRowEdit(d, r, "2024-01-03", "Rent", "25.00", "75.00")
        assertEquals(25.0, r.amount, 0.0)
        assertNull(r.issue)
        saveRowEdit(d, r, "2024-01-03", "Rent", "25,00 EUR", "")
        assertEquals(25.0, r.amount, 0.0)
        assertNull(r.balance)
        assertEquals("Rent", r.desc)
    }

    @Test
    fun balanceCheckStaysWithinEachAccount() {
        val a1 = row("A", 0.0, 100.0)
        val a2 = row("A", 25.0, 125.0)          // credit reconciles
        val a3 = row("A", 25.0, 100.0)          // debit reconciles, whatever the sign
        val b1 = row("B", 10.0, 500.0)          // first row of B: not checked against A's 100
        val b2 = row("B", 10.0, 480.0, conf = 30) // misses both 510 and 490: diff outranks low
        val b3 = row("B", 5.0, null, conf = 30)   // no balance: only its confidence
        val b4 = row("B", 5.0, 999.0)           // previous balance unknown: not checked
        val d = doc(a1, a2, a3, b1, b2, b3, b4)
        recomputeIssues(d)
        assertEquals(listOf(null, null, null, null, ISSUE_DIFF, ISSUE_LOW, null), d.rows.map { it.issue })
    }
}
