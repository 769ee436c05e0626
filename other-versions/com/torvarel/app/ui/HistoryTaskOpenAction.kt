/*
 * A callback taking a nullable HistoryTask. It captures an action callback, a language, a scope,
 * eight state holders, a result callback with a star-projected input and a Context.
 */
package com.torvarel.app.ui

import com.torvarel.app.storage.HistoryTask

class HistoryTaskOpenAction(
    val onAction: kotlin.jvm.functions.Function2<kotlin.String, *, kotlin.Unit>,
    val lang: com.torvarel.app.i18n.AppLang,
    val scope: kotlinx.coroutines.CoroutineScope,
    val stateA: androidx.compose.runtime.MutableState<*>,
    val onResult: kotlin.jvm.functions.Function1<*, kotlin.Unit>,
    val stateB: androidx.compose.runtime.MutableState<String>,
    val stateC: androidx.compose.runtime.MutableState<Boolean>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val stateE: androidx.compose.runtime.MutableState<Boolean>,
    val stateF: androidx.compose.runtime.MutableState<Int>,
    val stateG: androidx.compose.runtime.MutableState<Boolean>,
    val stateH: androidx.compose.runtime.MutableState<Boolean>,
    val context: android.content.Context
) : kotlin.jvm.functions.Function1<HistoryTask?, kotlin.Unit> {
    /**
     * The task goes last to runHistoryTaskOpenAction exactly as received, null included. This
     * class neither checks the task nor keeps it, so each call can supply a different task.
     */
    override fun invoke(task: HistoryTask?): Unit = runHistoryTaskOpenAction(onAction, lang, scope, stateA, onResult, stateB, stateC, stateD, stateE, stateF, stateG, stateH, context, task)
}
