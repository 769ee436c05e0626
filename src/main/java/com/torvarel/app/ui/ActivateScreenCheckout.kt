/*
 * Requests a checkout for the chosen plan tied to this device's machine code, then opens the
 * returned URL and reports the outcome through setMsg. The request runs on Dispatchers.IO while
 * the rest continues in the caller's context.
 */
package com.torvarel.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.net.Api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Create a checkout session and open its URL. */
internal suspend fun activateScreenCheckout(
  context: Context,
  email: MutableState<String>,
  plan: Plan,
  lang: AppLang,

  setMsg: (String) -> Unit,
) {
  val machine = MachineCode.formatted(context)
  val result = withContext(Dispatchers.IO) { Api.createCheckout(plan.code, machine) }
  // A null body or a missing key gives a blank url, which falls to the failure branch.
  val url = result.body?.optString("checkout_url") ?: ""
  if (result.ok && url.isNotBlank()) {
    openUrl(context, url, lang)
    setMsg(I18n.t(lang, "checkout_opened"))
  } else {
    // With no body the reason is network_error. With a body but no error key, optString yields an
    // empty reason.
    val reason = result.body?.optString("error") ?: "network_error"
    setMsg(I18n.f(lang, "checkout_failed", reason))
  }
}
