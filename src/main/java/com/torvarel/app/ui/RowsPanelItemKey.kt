/*
 * Builds a lazy list item key from an index and the row at that index.
 */
package com.torvarel.app.ui

class RowsPanelItemKey(
  private val key: (Int, ReviewRow) -> Any,
  private val items: List<ReviewRow>,
) : Function1<Int, Any> {
  override operator fun invoke(index: Int): Any = key(index, items[index])
}
