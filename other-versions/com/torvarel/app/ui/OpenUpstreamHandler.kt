/*
 * Returns a no-argument callback that runs openUpstream with the caller's scope, context,
 * language, picked-output callback and the upstream Uri, password and analysis states. The work is
 * deferred until the callback is invoked.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang

import kotlinx.coroutines.CoroutineScope

internal fun openUpstreamHandler(
  onPicked: (Resources.Output) -> Unit,
  lang: AppLang,
  scope: CoroutineScope,
  upstreamUri: MutableState<Uri?>,
  upstreamPassword: MutableState<String?>,
  srcAnalysis: MutableState<AnalysisResult?>,
  context: Context,
): () -> Unit {
                          return {
                            // upstreamPassword.value is read when the callback runs, not when it
                            // is built, so a password entered later is the one passed as using. It
                            // may be null.
                            openUpstream(
                              using = upstreamPassword.value,
                              onPicked = onPicked, lang = lang, scope = scope, context = context, upstreamUri = upstreamUri,
                              upstreamPassword = upstreamPassword, srcAnalysis = srcAnalysis,
                            )
                          }
}
