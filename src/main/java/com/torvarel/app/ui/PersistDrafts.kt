/*
 * Saves each snapshot's rows and two counts to storage on the IO dispatcher. It then merges
 * matching metadata into the observed drafts map.
 */
package com.torvarel.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torvarel.app.storage.DraftMeta
import com.torvarel.app.storage.StatementStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

// Write the row snapshots to disk, then record their draft stats with the current time.
suspend fun persistDrafts(
    snapshots: List<Triple<Long, JSONArray, Pair<Int, Int>>>,
    context: Context,
    drafts: MutableState<Map<Long, DraftMeta>>,
) {
    // All saves finish before the map changes. If one throws, earlier saves stay written but the
    // map is left as it was.
    withContext(Dispatchers.IO) {
        snapshots.forEach { (id, rowsRaw, stats) ->
            StatementStore.saveDraft(
                context,
                id,
                rowsRaw,
                stats.first,
                stats.second,
            )
        }
    }
    val now = System.currentTimeMillis()
    // One timestamp covers the whole batch. An id already in the map, or repeated in snapshots,
    // keeps the last entry.
    drafts.value =
        drafts.value +
            snapshots.associate { (id, _, stats) ->
                id to DraftMeta(now, stats.first, stats.second)
            }
}
