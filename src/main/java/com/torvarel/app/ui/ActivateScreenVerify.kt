/*
 * Sends the order id and this device's machine code to the server, and verifies any returned code
 * locally with LicenceVerifier. It then either applies the resulting state or reports that payment
 * is still pending, and clears retrying afterwards.
 */
package com.torvarel.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.LicenceVerifier
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.net.Api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Ask the server whether the pending order is paid; on success verify the returned code and apply it. */
internal suspend fun activateScreenVerify(
  context: Context,
  orderId: String,
  retrying: MutableState<Boolean>,
  lang: AppLang,
  state: AppState,

  setMsg: (String) -> Unit,
) {
  val result = withContext(Dispatchers.IO) { Api.activate(orderId, MachineCode.formatted(context)) }
  val licenseKey = result.body?.optString("code") ?: ""
  // Verification is attempted only for a successful response with a non-blank code. Otherwise
  // state2 is null.
  val state2 = if (result.ok && licenseKey.isNotBlank()) {
    LicenceVerifier.verify(context, licenseKey)
  } else null
  // A failed request, a blank code and a null from verify all lead to the payment-pending message.
  if (state2 != null) {
    state.apply(state2)
    setMsg(I18n.t(lang, "msg_activated"))
  } else {
    setMsg(I18n.t(lang, "msg_payment_pending"))
  }
  // Reset on both branches, but not reached if a call above throws.
  retrying.value = false
}
