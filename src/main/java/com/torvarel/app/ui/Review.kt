/*
 * Builds and shows the per-row review of parsed bank statements. buildReviewDoc turns parser JSON
 * into a ReviewDoc. It then lays any saved draft over the rows with applyDraft, and tags each row
 * through recomputeIssues, so issues reflect the user's corrections. draftRows and rowsJson write
 * the rows back out: the first holds only edited rows keyed by index, which is the shape
 * applyDraft reads back, and the second holds every row. The Compose part has three pieces:
 * ReviewSheet shows one row with nearby lines from the page, found by sourceWindow;
 * ReviewEditDialog hands the edited fields back as strings; FilePickerSheet lists the loaded
 * documents, sorted by status.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import java.util.Locale
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/* ============================================================ *
 *  Review.
 *
 *  Rows worth checking are those with low confidence, or whose
 *  running balance does not reconcile with the previous row.
 * ============================================================ */

const val REVIEW_LOW_CONF = 60
/**
 * Tags stored in ReviewRow.issue by recomputeIssues; null means the row needs no review.
 */
const val ISSUE_LOW = "low"
const val ISSUE_DIFF = "diff"

/**
 * Walks the rows in order and sets each row's issue from its own confidence and the row before it.
 * A balance mismatch outranks low confidence, so a row that has both is tagged ISSUE_DIFF.
 */
internal fun recomputeIssues(doc: ReviewDoc) {
    var prev: ReviewRow? = null
    for (r in doc.rows) {
        // Reconciliation never crosses accounts: the first row of each account run has no previous
        // balance, so only its confidence is checked.
        if (prev != null && prev.account != r.account) prev = null
        val bal = r.balance
        val pb = prev?.balance
        r.issue = when {
            // Accepts the amount either as a credit or as a debit, because the amount's sign alone
            // is not trusted for direction. Example: previous balance 100.00 and amount 25.00 give
            // 125.00 or 75.00. A stated balance of 75.00 reconciles, while 80.00 misses both and
            // is flagged.
            bal != null && pb != null -> {
                val credit = pb + r.amount
                val debit = pb - r.amount
                // The 0.02 tolerance absorbs rounding in parsed cents; only a miss on both
                // candidates counts as a mismatch.
                if (abs(credit - bal) > 0.02 && abs(debit - bal) > 0.02) ISSUE_DIFF
                else if (r.conf < REVIEW_LOW_CONF) ISSUE_LOW else null
            }
            // No running balance to reconcile against — still show the
            // low-confidence rows so they can be verified.
            r.conf < REVIEW_LOW_CONF -> ISSUE_LOW
            else -> null
        }
        // Set even when this row's balance is null, so the following row then has no previous
        // balance and falls back to the confidence check.
        prev = r
    }
}

/**
 * The draft is applied before issues are computed, so corrected amounts and balances decide which
 * rows are flagged. Missing arrays or fields fall back to defaults rather than failing.
 */
internal fun buildReviewDoc(
    json: JSONObject,
    id: Long,
    displayName: String,
    pdfPath: String = "",
    draft: JSONObject? = null
): ReviewDoc {
    val pages = json.optInt("pages", 0)
    // totalPages defaults to pages when the JSON does not give it.
    val totalPages = json.optInt("totalPages", pages)
    val rowsJson = json.optJSONArray("rows") ?: JSONArray()
    val rows = ArrayList<ReviewRow>(rowsJson.length())
    for (i in 0 until rowsJson.length()) {
        // Entries that are not JSON objects are skipped, so a row's list index may not match its
        // position in the source array. Draft indices refer to this filtered list.
        val o = rowsJson.optJSONObject(i) ?: continue
        val bboxArr = o.optJSONArray("bbox")
        // A bbox is kept only when it has exactly four entries; any entry that is not a number
        // becomes 0.0.
        val bbox = if (bboxArr != null && bboxArr.length() == 4)
            List(4) { bboxArr.optDouble(it, 0.0) } else null
        // org.json's optString gives an empty string for a missing key, and isNull is true for a
        // missing key as well as for an explicit null. So an absent balance becomes null, while an
        // absent amount becomes 0.0.
        rows.add(
            ReviewRow(
                page = if (o.has("page") && !o.isNull("page")) o.optInt("page") else null,
                rawText = o.optString("raw_text"),
                bbox = bbox,
                conf = o.optInt("conf", 0),
                account = o.optString("account"),
                date = o.optString("date"),
                desc = o.optString("desc"),
                amount = o.optDouble("amount", 0.0),
                balance = if (o.isNull("balance")) null else o.optDouble("balance", 0.0)
            )
        )
    }
    // pageLines is indexed by page minus one (see sourceWindow). A null entry becomes an empty
    // list, so the later pages keep their positions.
    val linesArr = json.optJSONArray("pageLines")
    val pageLines = if (linesArr != null) {
        List(linesArr.length()) { p ->
            val arr = linesArr.optJSONArray(p)
            if (arr == null) emptyList()
            else List(arr.length()) { arr.optString(it) }
        }
    } else emptyList()

    // Strips one trailing .pdf or .PDF. For example, "May.PDF" becomes "May", and a name that is
    // only ".pdf" becomes "statement".
    val display = displayName.removeSuffix(".pdf").removeSuffix(".PDF").ifBlank { "statement" }
    val doc = ReviewDoc(id, displayName, display, pages, totalPages, pageLines, rows, pdfPath)
    applyDraft(doc, draft)
    recomputeIssues(doc)
    return doc
}

/** Restores a saved draft (the user's prior corrections and marks) onto
 *  the doc's rows in place. */
internal fun applyDraft(doc: ReviewDoc, draft: JSONObject?) {
    // The draft holds only edited rows. Each entry carries its row index under "i", as written by
    // draftRows.
    if (draft == null) return
    val arr = draft.optJSONArray("rows") ?: return
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        val idx = o.optInt("i", -1)
        // An entry whose index is missing or out of range is ignored, not treated as an error.
        val row = doc.rows.getOrNull(idx) ?: continue
        if (o.has("date")) row.date = o.optString("date", row.date)
        if (o.has("desc")) row.desc = o.optString("desc", row.desc)
        if (o.has("amount")) row.amount = o.optDouble("amount", row.amount)
        // An explicit JSON null clears the balance. A missing key leaves the parsed balance
        // unchanged.
        if (o.has("balance")) {
            row.balance = if (o.isNull("balance")) null else o.optDouble("balance", 0.0)
        }
        // Unlike the other fields, verified is always overwritten, and it defaults to false when
        // the entry does not have it.
        row.verified = o.optBoolean("verified", false)
    }
}

/** Serializes only the rows the user changed (dirty), each with its index. */
internal fun ReviewDoc.draftRows(): JSONArray {
    val arr = JSONArray()
    // Only rows with the dirty flag are written. Their list index under "i" lets applyDraft put
    // them back onto the same rows after the document is rebuilt.
    rows.forEachIndexed { i, r ->
        if (r.dirty) {
            arr.put(JSONObject().apply {
                put("i", i)
                put("date", r.date)
                put("desc", r.desc)
                put("amount", r.amount)
                // A null balance is written as JSONObject.NULL so that applyDraft sees the key and
                // restores null, instead of keeping the parsed value.
                put("balance", r.balance ?: JSONObject.NULL)
                put("verified", r.verified)
            })
        }
    }
    return arr
}

/** Serializes every row as a JSON array string. */
internal fun ReviewDoc.rowsJson(): String {
    // Writes every row in order with date, description, amount, balance, confidence and account.
    // Page, raw text, bbox and verified state are left out.
    val arr = JSONArray()
    rows.forEach { r ->
        arr.put(JSONObject().apply {
            put("date", r.date)
            put("desc", r.desc)
            put("amount", r.amount)
            put("balance", r.balance ?: JSONObject.NULL)
            put("conf", r.conf)
            put("account", r.account)
        })
    }
    return arr.toString()
}

/**
 * Reads the content provider's display name for the URI. Any exception, a null cursor, an empty
 * cursor or a blank name all give "statement.pdf".
 */
internal fun displayNameOf(context: Context, uri: Uri): String {
    return runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: "statement.pdf"
}

/**
 * Always uses a dot decimal separator and two places, whatever the device locale, with the sign
 * before the symbol: -12.5 becomes "-$12.50".
 */
fun reviewMoney(value: Double): String {
    val sign = if (value < 0) "-" else ""
    return sign + "\$" + String.format(Locale.US, "%.2f", abs(value))
}

/**
 * The when has no else branch, so a new DocStatus value must be added here and in statusLabel
 * before the code compiles.
 */
fun statusColor(status: DocStatus): Color = when (status) {
    DocStatus.DONE -> Pal.teal
    DocStatus.BAD -> Pal.danger
    DocStatus.IDLE -> Pal.muted
}

/**
 * Maps each status to an I18n key and resolves it for the given language.
 */
fun statusLabel(lang: AppLang, status: DocStatus): String = I18n.t(
    lang,
    when (status) {
        DocStatus.DONE -> "doc_status_done"
        DocStatus.BAD -> "doc_status_bad"
        DocStatus.IDLE -> "doc_status_idle"
    }
)

/* ----------------------------------------------------------------
 * The review sheet: source context is a short listing of the page
 * lines around the row being checked.
 * --------------------------------------------------------------*/
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ReviewSheet(
    doc: ReviewDoc,
    row: ReviewRow,
    lang: AppLang,
    canGoPrev: Boolean,
    hasOtherDocs: Boolean,
    onDismiss: () -> Unit,
    onPrev: () -> Unit,
    onEdit: () -> Unit,
    onVerify: () -> Unit,
    onNextFile: () -> Unit
) {
    // Allows the partly expanded state, so the sheet can rest half open over the list behind it.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Pal.panel,
        contentColor = Pal.text,
        dragHandle = { BottomSheetDefaults.DragHandle(color = Pal.lineBright) }
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .navigationBarsPadding()
                .padding(bottom = 18.dp)
        ) {
            // The title names the source page when the row has one and uses a plain heading
            // otherwise. The next-file chip appears only when other documents exist.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Text(
                    row.page?.let { I18n.f(lang, "source_title", it) }
                        ?: I18n.t(lang, "source_title_plain"),
                    color = Pal.text,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.weight(1f))
                if (hasOtherDocs) {
                    Text(
                        I18n.t(lang, "next_file"),
                        color = Pal.teal,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .border(1.dp, Pal.teal.copy(alpha = 0.45f), RoundedCornerShape(50))
                            .clickable(onClick = onNextFile)
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    )
                }
            }
            Spacer(Modifier.height(12.dp))

            // Shows up to three nearby lines from the row's page, with the matched line
            // highlighted.
            SourceContext(doc, row, lang)

            Spacer(Modifier.height(12.dp))

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                FieldTile(
                    label = I18n.t(lang, "field_date"),
                    value = row.date,
                    modifier = Modifier.weight(1f)
                )
                FieldTile(
                    label = I18n.t(lang, "field_amount"),
                    value = reviewMoney(row.amount),
                    modifier = Modifier.weight(1f)
                )
                // A row without a balance shows a dash instead of an amount.
                FieldTile(
                    label = I18n.t(lang, "field_balance"),
                    value = row.balance?.let { reviewMoney(it) } ?: "—",
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(Modifier.height(14.dp))

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The button stays clickable at the first row but does nothing there, because
                // onPrev is called only when canGoPrev is true.
                OutlineButton(
                    I18n.t(lang, "prev_row"),
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp),
                    onClick = { if (canGoPrev) onPrev() }
                )
                OutlineButton(
                    I18n.t(lang, "fix_row"),
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp),
                    onClick = onEdit
                )
                // Once the row is verified, the button is dimmed, its label changes, and clicking
                // is disabled, so onVerify cannot fire twice for the same row.
                Box(
                    modifier = Modifier
                        .weight(1.15f)
                        .height(44.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (row.verified) Pal.teal.copy(alpha = 0.35f) else Pal.teal)
                        .clickable(enabled = !row.verified, onClick = onVerify),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        I18n.t(lang, if (row.verified) "row_verified" else "confirm_row"),
                        color = Pal.dark,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

@Composable
private fun SourceContext(doc: ReviewDoc, row: ReviewRow, lang: AppLang) {
    // Recomputed only when the document, the page or the raw text changes, so recomposing for
    // other state does not search the page lines again.
    val context = remember(doc.id, row.page, row.rawText) { sourceWindow(doc, row) }
    val lines = context.first
    val target = context.second
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Pal.tile)
            .border(1.dp, Pal.line, RoundedCornerShape(12.dp))
            .padding(vertical = 8.dp)
    ) {
        // sourceWindow returns an empty list only when the row's raw text is blank and no window
        // was found.
        if (lines.isEmpty()) {
            Text(
                "—",
                color = Pal.faint,
                fontSize = 10.5.sp,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
            )
        } else {
            // A target of -1 never equals an index, so no line is highlighted when nothing
            // matched.
            lines.forEachIndexed { index, line ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(if (index == target) Pal.teal.copy(alpha = 0.10f) else Color.Transparent)
                        .padding(vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier
                            .width(2.dp)
                            .height(15.dp)
                            .background(if (index == target) Pal.teal else Color.Transparent)
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        line,
                        color = if (index == target) Pal.text else Pal.muted,
                        fontSize = 10.5.sp,
                        lineHeight = 15.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(end = 10.dp)
                    )
                }
            }
        }
        // Notes that the row has no page number, so the lines shown come only from its raw text.
        if (row.page == null) {
            Text(
                I18n.t(lang, "source_missing"),
                color = Pal.faint,
                fontSize = 8.5.sp,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
            )
        }
    }
}

/**
 * A labelled read-only value box; long values are cut to one line with an ellipsis.
 */
@Composable
private fun FieldTile(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Pal.tile)
            .border(1.dp, Pal.line, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        Text(label, color = Pal.faint, fontSize = 8.5.sp, letterSpacing = 1.sp)
        Spacer(Modifier.height(5.dp))
        Text(
            value,
            color = Pal.text,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Returns the lines to show and the index of the row's own line within them. It first tries an
 * exact match of normalized text on the row's page, then looks for a line containing the first 16
 * normalized characters. If neither is found, it falls back to the raw text alone.
 */
fun sourceWindow(doc: ReviewDoc, row: ReviewRow): Pair<List<String>, Int> {
    // Page numbers are 1-based, so page 1 reads pageLines[0]. A missing page or an out-of-range
    // page gives null.
    val lines = row.page?.let { doc.pageLines.getOrNull(it - 1) }
    if (!lines.isNullOrEmpty()) {
        val needle = normalizeLine(row.rawText)
        var target = lines.indexOfFirst { normalizeLine(it) == needle }
        // The prefix probe catches lines whose ends differ from the raw text. An empty needle
        // skips it, because an empty probe would match the first line.
        if (target < 0 && needle.isNotEmpty()) {
            val probe = needle.take(16)
            target = lines.indexOfFirst { normalizeLine(it).contains(probe) }
        }
        if (target >= 0) {
            // Centres a three-line window on the target and clamps it inside the page. With 10
            // lines, target 0 gives start 0 and highlight 0, and target 9 gives start 7 and
            // highlight 2. With 2 lines, target 1 gives start 0, end 2 and highlight 1.
            val start = (target - 1).coerceAtLeast(0).coerceAtMost((lines.size - 3).coerceAtLeast(0))
            val end = (start + 3).coerceAtMost(lines.size)
            return lines.subList(start, end).toList() to (target - start)
        }
        // The page has lines but none matched, so the raw text is shown alone as the highlighted
        // line.
        val fallback = row.rawText.trim()
        return if (fallback.isEmpty()) emptyList<String>() to -1 else listOf(fallback) to 0
    }
    // Same fallback when the row has no page or the page has no lines.
    val fallback = row.rawText.trim()
    return if (fallback.isEmpty()) emptyList<String>() to -1 else listOf(fallback) to 0
}

/**
 * Collapses every whitespace run to one space and trims, so differences in spacing do not block an
 * exact match.
 */
private fun normalizeLine(s: String): String = s.replace(Regex("\\s+"), " ").trim()

/* ----------------------------------------------------------------
 * Manual correction of a row's date, description, amount and balance.
 * --------------------------------------------------------------*/
@Composable
internal fun ReviewEditDialog(
    row: ReviewRow,
    lang: AppLang,
    onDismiss: () -> Unit,
    onSave: (date: String, desc: String, amount: String, balance: String) -> Unit
) {
    // The fields are seeded from the row when the dialog first composes and then edited locally;
    // the row itself is not changed here.
    val date = remember { mutableStateOf(row.date) }
    val desc = remember { mutableStateOf(row.desc) }
    // Formatted with Locale.US and two decimals, so the field always uses a dot separator. A null
    // balance starts as an empty field.
    val amount = remember { mutableStateOf(String.format(Locale.US, "%.2f", row.amount)) }
    val balance = remember {
        mutableStateOf(row.balance?.let { String.format(Locale.US, "%.2f", it) } ?: "")
    }

    // Save passes all four fields back as trimmed strings and leaves parsing and validation to
    // onSave. Cancel and dismiss discard the edits.
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { ReviewEditDialogButtons(onSave, date, desc, amount, balance, lang) },
        dismissButton = {
            TextButton(onClick = onDismiss) { ReviewEditDialogCancelLabel(lang) }
        },
        title = {
            Text(
                I18n.t(lang, "edit_title"),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column {
                EditField(I18n.t(lang, "field_date"), date.value) { date.value = it }
                Spacer(Modifier.height(8.dp))
                EditField(I18n.t(lang, "field_desc"), desc.value) { desc.value = it }
                Spacer(Modifier.height(8.dp))
                EditField(I18n.t(lang, "field_amount"), amount.value) { amount.value = it }
                Spacer(Modifier.height(8.dp))
                EditField(I18n.t(lang, "field_balance"), balance.value) { balance.value = it }
            }
        },
        containerColor = Pal.panel,
        titleContentColor = Pal.text,
        textContentColor = Pal.muted
    )
}

@Composable
private fun EditField(label: String, value: String, onChange: (String) -> Unit) {
    Column {
        Text(label, color = Pal.faint, fontSize = 8.5.sp, letterSpacing = 1.sp)
        Spacer(Modifier.height(4.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .height(38.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Pal.tile)
                .border(1.dp, Pal.line, RoundedCornerShape(10.dp))
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            BasicTextField(
                value = value,
                onValueChange = onChange,
                singleLine = true,
                textStyle = TextStyle(color = Pal.text, fontSize = 12.sp),
                cursorBrush = SolidColor(Pal.teal),
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/* ----------------------------------------------------------------
 * Switch-file sheet: search the loaded statements and jump to another
 * one. Files are sorted by status (bad, idle, done), then by id.
 * --------------------------------------------------------------*/
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FilePickerSheet(
    docs: List<ReviewDoc>,
    activeId: Long,
    lang: AppLang,
    onPick: (Long) -> Unit,
    onDismiss: () -> Unit
) {
    // The query lives only while the sheet is shown, so reopening the sheet starts with an empty
    // search.
    var query by remember { mutableStateOf("") }
    // Skips the half state, so the sheet opens fully expanded.
    val pickerState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A blank query shows every document; otherwise names are matched case-insensitively. Problem
    // documents are listed first: BAD, then IDLE, then DONE, with ties ordered by id.
    val filtered = remember(docs, query) {
        docs.asSequence()
            .filter { query.isBlank() || it.name.contains(query, ignoreCase = true) }
            .sortedWith(
                compareBy<ReviewDoc> {
                    when (it.status) {
                        DocStatus.BAD -> 0
                        DocStatus.IDLE -> 1
                        DocStatus.DONE -> 2
                    }
                }.thenBy { it.id }
            )
            .toList()
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = pickerState,
        containerColor = Pal.panel,
        contentColor = Pal.text,
        dragHandle = { BottomSheetDefaults.DragHandle(color = Pal.lineBright) }
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.90f)
                .padding(horizontal = 20.dp)
                .navigationBarsPadding()
                .padding(bottom = 14.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    I18n.t(lang, "file_switch"),
                    color = Pal.text,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(8.dp))
                // The count is of all loaded documents, not of those that match the search.
                Text(
                    I18n.f(lang, "file_count", docs.size),
                    color = Pal.muted,
                    fontSize = 10.sp
                )
                Spacer(Modifier.weight(1f))
                Text(
                    "✕",
                    color = Pal.faint,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable(onClick = onDismiss)
                        .padding(8.dp)
                )
            }

            Spacer(Modifier.height(12.dp))

            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Pal.tile)
                        .border(1.dp, Pal.line, RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The hint text sits under the text field in the same Box and shows only while
                    // the query is empty.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        if (query.isEmpty()) {
                            Text(
                                I18n.t(lang, "file_search"),
                                color = Pal.faint,
                                fontSize = 11.sp
                            )
                        }
                        BasicTextField(
                            value = query,
                            onValueChange = { query = it },
                            singleLine = true,
                            textStyle = TextStyle(color = Pal.text, fontSize = 11.5.sp),
                            cursorBrush = SolidColor(Pal.teal),
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    if (query.isNotEmpty()) {
                        Text(
                            "✕",
                            color = Pal.faint,
                            fontSize = 10.sp,
                            modifier = Modifier
                                .clickable { query = "" }
                                .padding(4.dp)
                        )
                    }
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    I18n.t(lang, "file_sort_issues"),
                    color = Pal.muted,
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            Spacer(Modifier.height(6.dp))

            // Weight 1 lets the list take the height left between the header and the hint, and
            // scroll inside it.
            androidx.compose.foundation.lazy.LazyColumn(Modifier.weight(1f)) {
                // Keying items by document id keeps each row's identity when filtering or
                // re-sorting moves it.
                items(
                    filtered.size,
                    key = FilePickerItemKey({ it.id }, filtered),
                    contentType = FilePickerItemContentType(FilePickerNoContentType, filtered)
                ) { i ->
                    FilePickerItemContent(this, i, filtered, lang, activeId, onPick)
                }
            }

            Text(
                I18n.t(lang, "file_picker_hint"),
                color = Pal.faint,
                fontSize = 8.5.sp,
                lineHeight = 13.sp
            )
        }
    }
}

/**
 * One picker entry: a status dot, the name, a line with the page count and status, and a status
 * pill. The active document gets a light teal background.
 */
@Composable
internal fun PickerRow(doc: ReviewDoc, lang: AppLang, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) Pal.teal.copy(alpha = 0.07f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        StatusDot(statusColor(doc.status), 7.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                doc.name,
                color = Pal.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            // A pending count above zero is shown instead of the status label.
            val meta = when {
                doc.pending > 0 -> I18n.f(lang, "pending_label", doc.pending)
                else -> statusLabel(lang, doc.status)
            }
            Text(
                I18n.f(lang, "file_meta", doc.pages, meta),
                color = Pal.muted,
                fontSize = 9.5.sp
            )
        }
        Spacer(Modifier.width(8.dp))
        StatusPill(doc.status, lang)
    }
}

/**
 * Tints its background and border from statusColor at low alpha, with the label in the full
 * colour.
 */
@Composable
internal fun StatusPill(status: DocStatus, lang: AppLang) {
    val color = statusColor(status)
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.12f))
            .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 3.dp)
    ) {
        Text(statusLabel(lang, status), color = color, fontSize = 8.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
    }
}

/**
 * A filled circle of the given size and colour.
 */
@Composable
private fun StatusDot(color: Color, size: androidx.compose.ui.unit.Dp) {
    Box(Modifier.size(size).background(color, CircleShape))
}
