/*
 * Requests a checkout for the chosen day plan and this machine, then opens the returned URL. It
 * records the order ref so activateOrder can redeem it later. On failure it shows the server's
 * error string, or "network_error" when there is no body.
 */
package com.torvarel.app.ui

import android.content.Context
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.DayPassStore
import com.torvarel.app.licensing.DayPlan
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.net.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startCheckout(
    context: Context,
    lang: AppLang,
    onMessage: (String) -> Unit,
    plan: DayPlan,
    machine: String,
) {
    val checkout = withContext(Dispatchers.IO) { Api.createCheckout(plan.code, machine) }
    val url = checkout.body?.optString("checkout_url") ?: ""
    val ref = checkout.body?.optString("ref") ?: ""
    if ((checkout.ok) && url.isNotBlank()) {
        // Remember the order ref for later activation.
        DayPassStore.saveOrder(context, ref)
        // DayPassStore receives the ref even when it is blank, but LicenceStore stores only a
        // non-blank ref.
        if (ref.isNotBlank()) LicenceStore.savePendingOrder(context, ref)
        openUrl(context, url, lang)
        onMessage(I18n.t(lang, "checkout_opened"))
    } else {
        val reason = checkout.body?.optString("error") ?: "network_error"
        onMessage(I18n.f(lang, "checkout_failed", reason))
    }
}
