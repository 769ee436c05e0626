/*
 * Builds review documents for the given ids from stored statements, reading each id's draft
 * alongside.
 */
package com.torvarel.app.ui

import android.content.Context

import com.torvarel.app.storage.StatementStore

internal fun loadReviewDocs(missing: List<Long>, context: Context): List<ReviewDoc> {
  val out = mutableListOf<ReviewDoc>()
  missing.forEach { id ->
    val draft = StatementStore.loadDraft(context, id)
    // Ids with no stored statement are skipped, so the result can be shorter than missing.
    out += (StatementStore.load(context, id)
      ?.let { buildReviewDoc(it.json, id, it.name, it.pdfPath, draft) }
      ?: return@forEach)
  }
  return out
}
