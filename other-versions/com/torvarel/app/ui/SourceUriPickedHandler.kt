/*
 * Returns the callback run when a source Uri is picked. A pick is ignored while passDialog already
 * holds a Uri. Otherwise prefilledFor is cleared, and service is started directly with a recalled
 * password, or the Uri is stored in passDialog so a dialog can ask for one.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.i18n.AppLang

import kotlinx.coroutines.CoroutineScope

/** Handles a picked source file: reuses a stashed password for the same file, else asks for one. */
internal fun sourceUriPickedHandler(
  state: AppState,
  onPicked: (Resources.Output) -> Unit,
  lang: AppLang,
  onOpenActivate: () -> Unit,
  scope: CoroutineScope,
  context: Context,
  engine: PdfEngine,
  upstreamUri: MutableState<Uri?>,
  err: MutableState<String?>,
  busy: MutableState<Boolean>,
  pStage: MutableState<String>,
  pCount: MutableState<Int>,
  lastOut: MutableState<Resources.Output?>,
  passDialog: MutableState<Uri?>,
  prefilledFor: MutableState<Uri?>,
): (Uri) -> Unit {
                            // Because of this guard, a second pick while a dialog is pending is
                            // dropped rather than replacing the pending Uri.
                            return { uri ->
                            if (passDialog.value == null) {
                              // Cleared on every accepted pick, before either branch runs.
                              prefilledFor.value = null
                              val stashed = com.torvarel.app.State.recalled()
                              // Only skip the dialog when the stashed source is this very file.
                              if (stashed != null && stashed.uri == uri) {
                                // srcUri equals uri here, since destructuring only happens after
                                // the equality check.
                                val (srcUri, pass) = stashed
                                // Later reads of upstreamUri then see this same file.
                                upstreamUri.value = srcUri
                                // Starts the work immediately with the recalled password and
                                // smallerParts false, so no dialog is shown.
                                service(
                                  state = state, onPicked = onPicked, lang = lang,
                                  onOpenActivate = onOpenActivate, scope = scope,
                                  context = context, engine = engine,
                                  err = err, busy = busy, pStage = pStage, pCount = pCount, lastOut = lastOut,
                                  file = uri, password = pass,
                                  smallerParts = false,
                                )
                              } else {
                                // A non-null passDialog is what makes the guard above drop further
                                // picks until it is cleared.
                                passDialog.value = uri
                              }
                            }
                          }
}
