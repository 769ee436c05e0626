/*
 * Maps a list index to the content-type function's result for that ReviewDoc item.
 */
package com.torvarel.app.ui

internal class FilePickerItemContentType(
  private val contentType: (ReviewDoc) -> Any?,
  private val items: List<ReviewDoc>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
