/*
 * Fetches records on the IO dispatcher and appends them to the shared document list. It then
 * passes one of them to openReview, together with every review-screen state it was given. When
 * nothing loads, it only sends a message.
 */
package com.torvarel.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Load the missing records off the main thread, add them to the list and open the
// requested one (or the first loaded); notify when nothing could be loaded.
internal suspend fun openTask(
    onNotify: (String, (() -> Unit)?) -> Unit,
    lang: AppLang,
    missing: List<Long>,
    context: Context,
    docs: MutableState<List<ReviewDoc>>,
    ids: List<Long>,
    onFullscreen: (Boolean) -> Unit,
    activeId: MutableState<Long?>,
    compareId: MutableState<Long?>,
    activeRow: MutableState<ReviewRow?>,
    editingRow: MutableState<ReviewRow?>,
    showPicker: MutableState<Boolean>,
    reviewFromParse: MutableState<Boolean>,
    stage: MutableState<Stage>,
) {
    val more = withContext(Dispatchers.IO) { loadReviewDocs(missing, context) }
    if (more.isNotEmpty()) {
        docs.value = docs.value + more
        // ids must be non-empty, because first() throws otherwise. For example, ids [7, 3] with
        // docs 3 then 7 loaded opens 7; if 7 failed to load, it opens 3.
        val d = more.find { x -> x.id == ids.first() } ?: more.first()
        openReview(
            onFullscreen,
            activeId,
            compareId,
            activeRow,
            editingRow,
            showPicker,
            reviewFromParse,
            stage,
            d,
        )
    } else {
        // Runs only when loadReviewDocs returned an empty list; the notice has no action.
        onNotify(I18n.t(lang, "record_gone"), null)
    }
}
