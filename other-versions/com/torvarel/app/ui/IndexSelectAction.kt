/*
 * A one-argument callback that captures five Boolean states, an Int state and a Boolean callback.
 */
package com.torvarel.app.ui

class IndexSelectAction(
    val stateA: androidx.compose.runtime.MutableState<Boolean>,
    val onResult: kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>,
    val stateB: androidx.compose.runtime.MutableState<Boolean>,
    val stateC: androidx.compose.runtime.MutableState<Boolean>,
    val stateD: androidx.compose.runtime.MutableState<Boolean>,
    val stateE: androidx.compose.runtime.MutableState<Boolean>,
    val stateF: androidx.compose.runtime.MutableState<Int>
) : kotlin.jvm.functions.Function1<Int, kotlin.Unit> {
    /**
     * The received Int is appended after all captured fields when runIndexSelectAction is called,
     * so each call can supply a new index.
     */
    override fun invoke(index: Int): Unit = runIndexSelectAction(stateA, onResult, stateB, stateC, stateD, stateE, stateF, index)
}
