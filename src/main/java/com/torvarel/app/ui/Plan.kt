package com.torvarel.app.ui

import kotlin.text.digitToIntOrNull
import kotlin.text.getOrNull

/**
 * A purchasable plan. [tier] is read from the second character of [code],
 * defaulting to 1 when that is not a digit.
 */
data class Plan(
  val code: String,
  val name: String,
  val cycle: String,
  val pages: Int,
  val price: Int,
) {
  /**
   * Example: code "A2" gives tier 2, while "A" or "AB" gives 1.
   */
  val tier: Int get() = code.getOrNull(1)?.digitToIntOrNull() ?: 1
}
