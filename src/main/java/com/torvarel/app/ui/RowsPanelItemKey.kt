/*
 * Builds a lazy list item key from an index and the row at that index.
 */
package com.torvarel.app.ui

class RowsPanelItemKey(
  private val key: (Int, ReviewRow) -> Any,
  private val items: List<ReviewRow>,
) : Function1<Int, Any> {
  override operator fun invoke(p0: Int): Any = key(p0, items[p0])
}
