/*
 * A pointer-input block that builds a new ActivateScreenAwaitPointer on every run and passes its
 * press tracker to awaitPointerEventScope, so any press sets userTouched.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ActivateScreenPointerInput(private val userTouched: MutableState<Boolean>) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.awaitPointerEventScope(ActivateScreenAwaitPointer(userTouched).trackPresses)
    }
}
