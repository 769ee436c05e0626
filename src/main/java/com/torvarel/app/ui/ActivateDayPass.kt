/*
 * Delegates to DayPass.activate; handlePaymentReturn calls it on Dispatchers.IO.
 */
package com.torvarel.app.ui

import android.content.Context

import com.torvarel.app.licensing.DayPass

internal suspend fun activateDayPass(context: Context, order: String): DayPass.Outcome =
    DayPass.activate(context, order)
