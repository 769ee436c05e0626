/*
 * Wraps six Boolean states, one Int state and a Boolean callback into a no-argument callback.
 * Invoking it forwards them, in field order, to runStateGroupAction and adds nothing itself.
 */
package com.torvarel.app.ui

class StateGroupAction(
    val stateA: androidx.compose.runtime.MutableState<Boolean>,
    val onResult: kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>,
    val stateB: androidx.compose.runtime.MutableState<Boolean>,
    val stateC: androidx.compose.runtime.MutableState<Boolean>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val stateE: androidx.compose.runtime.MutableState<Boolean>,
    val stateF: androidx.compose.runtime.MutableState<Boolean>,
    val stateG: androidx.compose.runtime.MutableState<Int>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): Unit = runStateGroupAction(stateA, onResult, stateB, stateC, stateD, stateE, stateF, stateG)
}
