/*
 * Produces a deferred callback that forwards the context, engine, language, activation callback
 * and the shared Uri and password states to openPickable. Nothing happens until the returned
 * lambda is invoked.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.torvarel.app.engine.PdfEngine
import com.torvarel.app.i18n.AppLang

internal fun splitPickHandler(
  context: Context,
  engine: PdfEngine,
  lang: AppLang,
  onNeedActivation: (String) -> Unit,
  waitAndPrint: MutableState<Uri?>,
  splitSourceUri: MutableState<Uri?>,
  splitPassword: MutableState<String?>
): () -> Unit {
                          // The state holders are captured rather than their values, so
                          // openPickable sees whatever they contain when the callback fires.
                          return {
                              openPickable(
                                waitAndPrint = waitAndPrint, context = context,
                                engine = engine, splitSourceUri = splitSourceUri, splitPassword = splitPassword,
                                lang = lang, onNeedActivation = onNeedActivation
                              )
                          }
}
