/*
 * Wraps a callback that is called with one HistoryTask. It captures a busy flag, the history list
 * state, selection, rename and delete target states, dialog flags, a sort order, a scope and
 * callbacks, and forwards them all with the task to appRootLambda79.
 */
package com.torvarel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.storage.HistoryTask

import kotlinx.coroutines.CoroutineScope

internal class AppRootLambda79(
    private val busy: MutableState<Boolean>,
    private val onDone: (Uri?, Intent?) -> Unit,
    private val lang: AppLang,
    private val scope: CoroutineScope,
    private val history: MutableState<List<HistoryTask>>,
    private val onOpen: (Uri) -> Unit,
    private val selectedTask: MutableState<HistoryTask?>,
    private val renameTarget: MutableState<HistoryTask?>,
    private val deleteTarget: MutableState<HistoryTask?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val showRenameDialog: MutableState<Boolean>,
    private val pendingShare: MutableState<Boolean>,
    private val sortOrder: MutableState<String>,
    private val context: Context,
) : kotlin.jvm.functions.Function1<HistoryTask, kotlin.Unit> {
    /**
     * The task always goes last, after the fourteen captured values. selectedTask, renameTarget
     * and deleteTarget share one state type, as do the four Boolean states, so the order must
     * match the callee exactly.
     */
    public override fun invoke(p0: HistoryTask): Unit = com.torvarel.app.ui.appRootLambda79(busy, onDone, lang, scope, history, onOpen, selectedTask, renameTarget, deleteTarget, showDeleteDialog, showRenameDialog, pendingShare, sortOrder, context, p0)
}
