/*
 * Runs the day pass status and activation requests on the IO dispatcher and reconciles them with
 * the local cache. Both calls read the machine code, send it with the stored order reference, and
 * write entitled responses into DayPassStore. They then reload from the store, so callers see the
 * cached form rather than the raw parse.
 */
package com.torvarel.app.licensing

import android.content.Context
import com.torvarel.app.net.Api
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Day pass client: checks pass status and activates passes for this
 * device's machine id, caching the results in [DayPassStore].
 */
object DayPass {
    const val DEFAULT_PLAN_CODE = "day_10"
    const val BEST_VALUE_PLAN_CODE = "day_30"

    const val ERROR_NO_MACHINE = "no_machine"

    data class Outcome(val ok: Boolean, val error: String, val snapshot: DaySnapshot?)

    /** Queries the pass status for this machine. Falls back to the stored snapshot
     *  when the response is missing, unparseable or not entitled. */
    suspend fun refresh(context: Context): DaySnapshot? = withContext(Dispatchers.IO) {
        val ctx = context.applicationContext
        val machine = DayPassContract.normalizeMachine(MachineCode.formatted(ctx))
        /**
         * A blank machine code returns null without any network call.
         */
        if (!DayPassContract.isMachineUsable(machine)) return@withContext null
        val r = Api.dayStatus(machine, DayPassStore.order(ctx))
        /**
         * A missing or unparseable body yields whatever snapshot was cached before.
         */
        val body = r.body ?: return@withContext DayPassStore.load(ctx)
        val snap = DaySnapshot.parse(body) ?: return@withContext DayPassStore.load(ctx)
        /**
         * Plans are saved from any parsed response, even one that is not entitled.
         */
        DayPassStore.savePlansFromBody(ctx, body)
        if (!snap.entitled) return@withContext DayPassStore.load(ctx)
        DayPassStore.saveSnapshot(ctx, body)
        /**
         * The parsed snapshot is returned only if reloading the store gives null.
         */
        DayPassStore.load(ctx) ?: snap
    }

    /** Activates a pass for this machine. A non-blank orderOverride is used instead
     *  of the stored order reference and is saved only after a successful activation. */
    suspend fun activate(context: Context, orderOverride: String = ""): Outcome = withContext(Dispatchers.IO) {
        val ctx = context.applicationContext
        val machine = DayPassContract.normalizeMachine(MachineCode.formatted(ctx))
        if (!DayPassContract.isMachineUsable(machine)) {
            return@withContext Outcome(false, ERROR_NO_MACHINE, DayPassStore.load(ctx))
        }
        // A blank override, after trimming, falls back to the stored order reference.
        val order = orderOverride.trim().ifBlank { DayPassStore.order(ctx) }
        val tz = TimeZone.getDefault().id
        val r = Api.dayActivate(machine, order, tz)
        val body = r.body
        val snap = DaySnapshot.parse(body)
        if (body != null && snap?.entitled == true) {
            DayPassStore.saveSnapshot(ctx, body)
            DayPassStore.savePlansFromBody(ctx, body)
            // The order reference is persisted only alongside an entitled response.
            if (order.isNotBlank()) DayPassStore.saveOrder(ctx, order)
        }
        // A stored snapshot wins; with none stored, the fresh one is used only if entitled.
        val merged = DayPassStore.load(ctx) ?: snap?.takeIf { it.entitled }
        // ok needs both a successful request and an active snapshot. The error comes from the
        // body's "error" field, or is "network_error" when the request failed, and is otherwise
        // empty.
        Outcome(ok = r.ok && merged?.activeNow() == true, error = body?.optString("error").orEmpty().ifBlank { if (!r.ok) "network_error" else "" }, snapshot = merged)
    }

}
