/*
 * Turns a pending order reference into an entitlement. DayPass is tried first, and Api.activate
 * with local licence verification runs only when the day-pass attempt reports "not_day_order".
 * Every path clears retrying and reports a localized message through onMessage. Success updates
 * AppState, by refresh for a day pass or by apply for a verified licence.
 */
package com.torvarel.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.DayPass
import com.torvarel.app.licensing.DayPassStore
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.licensing.LicenceVerifier
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.net.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun activateOrder(
    context: Context,
    pendingOrder: String,
    state: AppState,
    onMessage: (String) -> Unit,
    lang: AppLang,
    retrying: MutableState<Boolean>,
) {
    // Try the order as a day pass first; fall back to licence activation for other orders.
    DayPassStore.saveOrder(context, pendingOrder)
    val dayResult = withContext(Dispatchers.IO) { DayPass.activate(context, pendingOrder) }
    if (dayResult.ok) {
        // The pending order is cleared only on day-pass success. The licence path below never
        // clears it.
        LicenceStore.clearPendingOrder(context)
        state.refresh()
        onMessage(I18n.t(lang, "msg_day_activated"))
        retrying.value = false
        return
    }
    if (dayResult.error != "not_day_order") {
        // Any other error: keep the pending order for a retry.
        state.refresh()
        onMessage(I18n.t(lang, "msg_payment_pending"))
        retrying.value = false
        return
    }
    val activate = withContext(Dispatchers.IO) { Api.activate(pendingOrder, MachineCode.formatted(context)) }
    val code = activate.body?.optString("code") ?: ""
    // A failed call, missing body or blank code skips verification and leads to the
    // payment-pending message.
    val verified = if ((activate.ok) && code.isNotBlank()) LicenceVerifier.verify(context, code) else null
    if (verified != null) {
        state.apply(verified)
        onMessage(I18n.t(lang, "msg_activated"))
    } else {
        onMessage(I18n.t(lang, "msg_payment_pending"))
    }
    retrying.value = false
}

/*
 * Passes the order and MachineCode.formatted(context) to Api.activate and returns its Result
 * unchanged.
 */
internal suspend fun activateOrder(order: String, context: Context): Api.Result =
    Api.activate(order, MachineCode.formatted(context))
