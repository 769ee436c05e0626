/*
 * Takes the pending return URI once and pulls out an order reference. It tries that order first as
 * a day pass, then as a licence. Each path ends with one snackbar message, and a success also
 * switches to tab 0.
 */
package com.torvarel.app.ui

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.DayPassStore
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.licensing.LicenceVerifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handlePaymentReturn(
    context: Context,
    state: AppState,
    lang: MutableState<AppLang>,
    notifyScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    tab: MutableState<Int>,
) {
    val pending = AppEvents.pendingReturn.value ?: return
    // Cleared before any work, so a second call finds nothing unless a new URI arrives.
    AppEvents.pendingReturn.value = null
    // ?ref=A1 gives A1, but an empty order= returns "" rather than null, which blocks the ref
    // fallback and ends the call at the blank check.
    val order = pending.getQueryParameter("order") ?: pending.getQueryParameter("ref")
    if (order.isNullOrBlank()) return

    // Saved before any network call, so the order is recorded even when activation fails.
    LicenceStore.savePendingOrder(context, order)
    DayPassStore.saveOrder(context, order)

    // Try the day-pass endpoint first; if the server says this is not a day-pass
    // order, fall back to licence activation.
    val outcome = withContext(Dispatchers.IO) { activateDayPass(context, order) }
    if (outcome.ok) {
        LicenceStore.clearPendingOrder(context)
        state.refresh()
        notifyUser(notifyScope, snackbarHostState, lang,
            I18n.t(lang.value, "msg_day_activated"))
        tab.value = 0 // back to the upload screen
        return
    }

    // Any error other than exactly not_day_order stops here without trying licence activation.
    if (outcome.error != "not_day_order") {
        // Not confirmed yet; the pending order stays saved.
        state.refresh()
        notifyUser(notifyScope, snackbarHostState, lang, I18n.t(lang.value, "msg_payment_pending"))
        return
    }

    val r = withContext(Dispatchers.IO) { activateOrder(order, context) }
    // A null body or a missing code becomes an empty string, which skips verification.
    val code = r.body?.optString("code").orEmpty()
    // A failed call, a blank code or a null from verify all lead to the pending message.
    val verified = if (r.ok && code.isNotBlank()) LicenceVerifier.verify(context, code) else null
    if (verified != null) {
        state.apply(verified)
        notifyUser(notifyScope, snackbarHostState, lang, I18n.t(lang.value, "msg_activated"))
        tab.value = 0 // back to the upload screen
    } else {
        notifyUser(notifyScope, snackbarHostState, lang, I18n.t(lang.value, "msg_payment_pending"))
    }
}
