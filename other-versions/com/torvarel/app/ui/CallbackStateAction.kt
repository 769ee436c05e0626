/*
 * A no-argument callback that holds a Boolean callback, an Int state and three Boolean states, and
 * passes all of them unchanged to runCallbackStateAction on every call.
 */
package com.torvarel.app.ui

class CallbackStateAction(
    val onResult: kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>,
    val stateA: androidx.compose.runtime.MutableState<Int>,
    val stateB: androidx.compose.runtime.MutableState<Boolean>,
    val stateC: androidx.compose.runtime.MutableState<Boolean>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke(): Unit = runCallbackStateAction(onResult, stateA, stateB, stateC, stateD)
}
