/*
 * A no-argument callback over six Boolean states, one Int state and a Boolean callback, forwarded
 * in field order to runStateGroupConfirmAction. Its field types match StateGroupAction, except
 * that the Int state comes third instead of last.
 */
package com.torvarel.app.ui

class StateGroupConfirmAction(
    val stateA: androidx.compose.runtime.MutableState<Boolean>,
    val onResult: kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>,
    val stateB: androidx.compose.runtime.MutableState<Boolean>,
    val stateC: androidx.compose.runtime.MutableState<Int>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val stateE: androidx.compose.runtime.MutableState<Boolean>,
    val stateF: androidx.compose.runtime.MutableState<Boolean>,
    val stateG: androidx.compose.runtime.MutableState<Boolean>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): Unit = runStateGroupConfirmAction(stateA, onResult, stateB, stateC, stateD, stateE, stateF, stateG)
}
