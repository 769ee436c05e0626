/*
 * Resolves each uri to a display name and byte size off the main thread, appends the unseen ones
 * to the picked list and moves the flow to the picked stage.
 */
package com.torvarel.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Files already picked, matched by (uri, name, size), are not queued again.
internal suspend fun enqueue(onNotify: (String, (() -> Unit)?) -> Unit, lang: AppLang, onFullscreen: (Boolean) -> Unit, uris: List<Uri>, context: Context, picked: MutableState<List<PickedFile>>, stage: MutableState<Stage>) {
  val resolved = withContext(Dispatchers.IO) {
    uris.mapNotNull { uri ->
      runCatching {
        val name = displayNameOf(context, uri)
        // When no descriptor comes back, the size counts as 0.
        val size = context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: 0L
        PickedFile(uri, name, size)
      }.getOrNull()
    }
  }
  if (resolved.isEmpty()) { onNotify(I18n.t(lang, "pick_failed"), null); return }
  val known = picked.value.map { Triple(it.uri, it.name, it.size) }.toHashSet()
  val fresh = resolved.filter { Triple(it.uri, it.name, it.size) !in known }
  picked.value = picked.value + fresh
  // Only the home and picked stages switch; later stages keep their stage and just gain the files.
  if (stage.value == Stage.HOME || stage.value == Stage.PICKED) { stage.value = Stage.PICKED; onFullscreen(false) }
}
