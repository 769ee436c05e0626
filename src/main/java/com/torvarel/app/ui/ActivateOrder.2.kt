/*
 * Passes the order and MachineCode.formatted(context) to Api.activate and returns its Result
 * unchanged.
 */
package com.torvarel.app.ui

import android.content.Context

import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.net.Api

internal suspend fun activateOrder(order: String, context: Context): Api.Result =
    Api.activate(order, MachineCode.formatted(context))
