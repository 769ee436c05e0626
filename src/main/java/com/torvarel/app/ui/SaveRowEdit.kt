/*
 * Applies what the user saved in the row edit dialog to the row.
 */
package com.torvarel.app.ui

/**
 * Writes [date] and [desc] as given and the parsed [amount] and [balance] into [row], then
 * re-tags [doc]'s rows. An amount or balance that does not parse leaves that field as it was; an
 * empty balance clears it.
 */
internal fun saveRowEdit(doc: ReviewDoc, row: ReviewRow, date: String, desc: String, amount: String, balance: String) {
    row.date = date
    row.desc = desc
    parseAmount(amount)?.let { row.amount = it }
    row.balance = if (balance.isEmpty()) null else parseAmount(balance) ?: row.balance
    recomputeIssues(doc)
}
