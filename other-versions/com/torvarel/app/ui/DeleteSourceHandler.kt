/*
 * Wraps deleteSource in a no-argument callback so a UI element can trigger it later. The callback
 * passes along the app state, the language, the picked-output and activation callbacks, and an
 * IntentSenderRequest launcher.
 */
package com.torvarel.app.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

import com.torvarel.app.i18n.AppLang

internal fun deleteSourceHandler(
  state: AppState,
  onPicked: (Resources.Output) -> Unit,
  lang: AppLang,
  onOpenActivate: () -> Unit,
  deletePhase: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>
): () -> Unit {
                            // Only the launcher object is handed over. Whether and when it is
                            // launched is left to deleteSource.
                            return {
                              deleteSource(
                                deletePhase = deletePhase, lang = lang, state = state,
                                onOpenActivate = onOpenActivate, onPicked = onPicked
                              )
                            }
}
