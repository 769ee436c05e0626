/*
 * Content-type lookup for the rows list. The indexed read throws for an out-of-range index.
 */
package com.torvarel.app.ui

// every row shares the same (null) content type
class RowsPanelItemType(
  private val items: List<ReviewRow>,
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
