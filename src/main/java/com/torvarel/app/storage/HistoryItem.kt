/*
 * Declares an immutable value type with generated equality, hashing and copy.
 */
package com.torvarel.app.storage

data class HistoryItem(val name: String, val pages: Int, val rows: Int, val format: String, val at: Long)
