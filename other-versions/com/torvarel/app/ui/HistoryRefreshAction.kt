/*
 * A no-argument callback that closes over a scope, a Context, a star-projected result callback and
 * thirteen state holders: seven Boolean, three String and three star-projected. All of them go to
 * runHistoryRefreshAction.
 */
package com.torvarel.app.ui

class HistoryRefreshAction(
    val scope: kotlinx.coroutines.CoroutineScope,
    val context: android.content.Context,
    val stateA: androidx.compose.runtime.MutableState<Boolean>,
    val stateB: androidx.compose.runtime.MutableState<Boolean>,
    val stateC: androidx.compose.runtime.MutableState<*>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val onResult: kotlin.jvm.functions.Function1<*, kotlin.Unit>,
    val stateE: androidx.compose.runtime.MutableState<*>,
    val stateF: androidx.compose.runtime.MutableState<*>,
    val stateG: androidx.compose.runtime.MutableState<String>,
    val stateH: androidx.compose.runtime.MutableState<String>,
    val stateI: androidx.compose.runtime.MutableState<String>,
    val stateJ: androidx.compose.runtime.MutableState<Boolean>,
    val stateK: androidx.compose.runtime.MutableState<Boolean>,
    val stateL: androidx.compose.runtime.MutableState<Boolean>,
    val stateM: androidx.compose.runtime.MutableState<Boolean>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Nothing is computed here. The call receives the captured references in field order, so
     * whatever it updates are the very state objects the creator passed in.
     */
    override fun invoke(): Unit = runHistoryRefreshAction(scope, context, stateA, stateB, stateC, stateD, onResult, stateE, stateF, stateG, stateH, stateI, stateJ, stateK, stateL, stateM)
}
