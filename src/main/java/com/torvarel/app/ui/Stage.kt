/*
 * Lists the app stages, from home through parsing and review to export.
 */
package com.torvarel.app.ui

internal enum class Stage {
  HOME,
  PICKED,
  PARSING,
  REVIEW,
  EXPORT_PICK,
  EXPORT_FORMAT,
}
