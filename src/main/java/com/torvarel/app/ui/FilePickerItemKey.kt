/*
 * Maps a list index to the key function's result for that ReviewDoc.
 */
package com.torvarel.app.ui

internal class FilePickerItemKey(
  private val key: (ReviewDoc) -> Any,
  private val items: List<ReviewDoc>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
