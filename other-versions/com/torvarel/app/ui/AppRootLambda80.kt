/*
 * Wraps a HistoryTask callback that forwards sixteen captured values and the task to
 * appRootLambda80. It also captures another HistoryTask callback, onSelect, which is passed along
 * to that function rather than called here.
 */
package com.torvarel.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torvarel.app.storage.HistoryTask

import kotlinx.coroutines.CoroutineScope

internal class AppRootLambda80(
    private val scope: CoroutineScope,
    private val context: Context,
    private val tasks: MutableState<List<HistoryTask>>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val selected: MutableState<HistoryTask?>,
    private val dialog: MutableState<Boolean>,
    private val onSelect: kotlin.jvm.functions.Function1<HistoryTask, kotlin.Unit>,
    private val query: MutableState<String>,
    private val filter: MutableState<String>,
    private val sortOrder: MutableState<String>,
    private val expandedId: MutableState<String?>,
    private val pendingDelete: MutableState<HistoryTask?>,
    private val pendingRename: MutableState<HistoryTask?>,
    private val pendingShare: MutableState<HistoryTask?>,
    private val refreshing: MutableState<Boolean>,
) : kotlin.jvm.functions.Function1<HistoryTask, kotlin.Unit> {
    override fun invoke(task: HistoryTask) {
        // Any result from the callee is discarded because invoke has a block body. The four
        // MutableState<HistoryTask?> fields are matched by position, so their order must line up
        // with the callee's parameters.
        com.torvarel.app.ui.appRootLambda80(scope, context, tasks, busy, message, selected, dialog, onSelect, query, filter, sortOrder, expandedId, pendingDelete, pendingRename, pendingShare, refreshing, task)
    }
}
