/*
 * Turns fullscreen off whenever the owning disposable effect leaves composition.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.DisposableEffectResult

class FullscreenReset(
  private val onFullscreen: (Boolean) -> Unit
) : DisposableEffectResult {

  override fun dispose() {
    onFullscreen(false)
  }
}
