/*
 * Supplies a content-type function that returns null for every ReviewDoc.
 */
package com.torvarel.app.ui

internal object FilePickerNoContentType : (ReviewDoc) -> Nothing? {
  override fun invoke(item: ReviewDoc): Nothing? {
    return null
  }
}
