package com.torvarel.app.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** События процесса, которые не хранятся в [AppState]. */
object AppEvents {
    /** uri, вернувшийся из активити документа и ожидающий обработки. */
    val pendingReturn: MutableState<Uri?> = mutableStateOf(null)

    /** Set by a screen that sends the user to the Activate tab to buy; that tab scrolls to the plans and clears it. */
    val focusCheckout: MutableState<Boolean> = mutableStateOf(false)
}
