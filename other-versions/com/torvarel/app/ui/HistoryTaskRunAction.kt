/*
 * A callback over a nullable HistoryTask that closes over a scope, a Context, a star-projected
 * result callback and thirteen state holders: seven Boolean, three String and three
 * star-projected.
 */
package com.torvarel.app.ui

import com.torvarel.app.storage.HistoryTask

class HistoryTaskRunAction(
    val scope: kotlinx.coroutines.CoroutineScope,
    val context: android.content.Context,
    val stateA: androidx.compose.runtime.MutableState<Boolean>,
    val stateB: androidx.compose.runtime.MutableState<Boolean>,
    val stateC: androidx.compose.runtime.MutableState<*>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val stateE: androidx.compose.runtime.MutableState<Boolean>,
    val onResult: kotlin.jvm.functions.Function1<*, kotlin.Unit>,
    val stateF: androidx.compose.runtime.MutableState<*>,
    val stateG: androidx.compose.runtime.MutableState<*>,
    val stateH: androidx.compose.runtime.MutableState<String>,
    val stateI: androidx.compose.runtime.MutableState<String>,
    val stateJ: androidx.compose.runtime.MutableState<String>,
    val stateK: androidx.compose.runtime.MutableState<Boolean>,
    val stateL: androidx.compose.runtime.MutableState<Boolean>,
    val stateM: androidx.compose.runtime.MutableState<Boolean>
) : kotlin.jvm.functions.Function1<HistoryTask?, kotlin.Unit> {
    /**
     * Fields are forwarded in declaration order with the task appended. Because of the star
     * projections, this class cannot read or write those states' values; it only passes the
     * references through.
     */
    override fun invoke(task: HistoryTask?): Unit = runHistoryTaskRunAction(scope, context, stateA, stateB, stateC, stateD, stateE, onResult, stateF, stateG, stateH, stateI, stateJ, stateK, stateL, stateM, task)
}
