/*
 * Supplies the press tracker used by the pointer-input block. Moves, releases and other events are
 * read and then ignored.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

internal class ActivateScreenAwaitPointer(private val userTouched: MutableState<Boolean>) {
    // Marks the screen as touched on every press, for as long as the pointer scope runs.
    val trackPresses: suspend AwaitPointerEventScope.() -> Unit = {
        while (true) {
            val event = awaitPointerEvent()
            if (event.type == PointerEventType.Press) {
                // The flag is only ever set here, never reset, so once it is true it stays true.
                userTouched.value = true
            }
        }
    }
}
