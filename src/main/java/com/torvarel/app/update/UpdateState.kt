package com.torvarel.app.update

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Process-wide holder of the current update state. Writers call [set] or
 * [reset]; observers collect [flow].
 */
object UpdateState {
    private val _flow = MutableStateFlow(UpdateProgress())
    /**
     * Read-only view, so only this object can write.
     */
    val flow: StateFlow<UpdateProgress> = _flow

    fun set(value: UpdateProgress) {
        // Collectors see no emission when the value equals the current one.
        _flow.value = value
    }

    fun reset() {
        _flow.value = UpdateProgress()
    }
}
