/*
 * Holds one parsed statement line whose editable fields are Compose state, so changes recompose
 * readers, while the parsed values are kept fixed for comparison.
 */
package com.torvarel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ReviewRow(
  val page: Int?,
  val rawText: String,
  val bbox: List<Double>?,
  val conf: Int,
  val account: String,
  date: String,
  desc: String,
  amount: Double,
  balance: Double?,
) {
  // Parsed values, kept to tell whether the user changed a field
  private val origDate: String = date
  var date: String by mutableStateOf(date)

  private val origDesc: String = desc
  var desc: String by mutableStateOf(desc)

  private val origAmount: Double = amount
  var amount: Double by mutableStateOf(amount)

  private val origBalance: Double? = balance
  var balance: Double? by mutableStateOf(balance)

  /**
   * Starts null, and hasIssue is true whenever any text is set here.
   */
  var issue: String? by mutableStateOf<String?>(null)
  var verified: Boolean by mutableStateOf(false)

  val hasIssue: Boolean
    get() = this.issue != null

  /**
   * Uses equality, so setting a field back to its parsed value clears edited.
   */
  val edited: Boolean
    get() = this.date != this.origDate || this.desc != this.origDesc || this.amount != this.origAmount || this.balance != this.origBalance

  /**
   * A verified row counts as dirty even when unedited.
   */
  val dirty: Boolean
    get() = this.edited || this.verified
}
