package com.torvarel.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.licensing.LicenceVerifier
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.net.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun AppRootOrder(
    context: Context,
    appState: AppState,
    lang: MutableState<AppLang>,
    message: MutableState<String?>,
    tab: MutableState<Int>,
) {
        val uri = AppEvents.pendingReturn.value ?: return
        // Cleared before any suspension so the same return is not processed twice if this runs
        // again.
        AppEvents.pendingReturn.value = null
        // "order" wins over "ref" when both are present.
        val order = uri.getQueryParameter("order") ?: uri.getQueryParameter("ref")
        if (order.isNullOrBlank()) return

        // The order is stored before activation, so it survives a failed or pending network call.
        LicenceStore.savePendingOrder(context, order)
        val resp = withContext(Dispatchers.IO) {
            Api.activate(order, MachineCode.formatted(context))
        }
        val code = resp.body?.optString("code").orEmpty()
        // Verification runs only on an ok response with a non-blank code; anything else reports
        // payment as pending.
        val state = if (resp.ok && code.isNotBlank()) LicenceVerifier.verify(context, code) else null
        if (state != null) {
            appState.apply(state)
            message.value = I18n.t(lang.value, "msg_activated")
            tab.value = 0
        } else {
            message.value = I18n.t(lang.value, "msg_payment_pending")
        }
    }
