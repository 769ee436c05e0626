/*
 * Reconciles a verified licence state with the stored ledger and returns new copies without
 * changing either input. merge picks the path: with no local periods the incoming state is taken;
 * a matching non-empty order goes to replay, which updates the latest local period; any other
 * order goes to renew, which appends a period. Every path ends in normalize. Dates are yyyy-MM-dd
 * strings compared as text, which matches date order.
 */
package com.torvarel.app.licensing

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Pure reconciliation of a verified licence state against the device's locally
 * stored ledger. The same order replays onto the ledger, a different order stacks
 * a renewal; the result is then normalised (capped to MAX_PERIODS).
 * Local `used` is never lowered.
 */
object LicenceMerge {
    /**
     * renew also trims to this cap before normalize runs.
     */
    const val MAX_PERIODS = 6

    /**
     * An empty incoming order never counts as a replay, even when the local order is empty too, so
     * it is stacked as a renewal.
     */
    fun merge(local: LicenceState?, incoming: LicenceState): LicenceState {
        // No local ledger yet: take the incoming state, capped to the last MAX_PERIODS.
        if (local == null || local.periods.isEmpty()) return normalize(incoming)
        // Same order → replay & take the max.
        if (incoming.order.isNotEmpty() && incoming.order == local.order) {
            return normalize(replay(local, incoming))
        }
        // Different order → stack as a renewal.
        return normalize(renew(local, incoming))
    }

    private fun replay(local: LicenceState, incoming: LicenceState): LicenceState {
        val periods = local.periods.map { Period(it.start, it.end, it.pages, it.used) }.toMutableList()
        val inPeriod = incoming.periods.maxByOrNull { it.end }
        val idx = periods.indices.maxByOrNull { periods[it].end } ?: return normalize(incoming)
        val cur = periods[idx]
        // Incoming values count only if set: pages above 0 and an end of at least 10 characters;
        // otherwise the local period's values stay.
        val pages = (inPeriod?.pages?.takeIf { it > 0 }) ?: cur.pages
        val end = inPeriod?.end?.takeIf { it.length >= 10 } ?: cur.end
        // For example, local used 40 and incoming used 25 keep 40, and the end below never moves
        // earlier.
        val used = maxOf(cur.used, inPeriod?.used ?: 0) // monotonic
        periods[idx] = Period(cur.start, maxOf(cur.end, end), pages, used)
        // Plan prefers the incoming value, but order and issued keep the local ones when present.
        return LicenceState(
            plan = incoming.plan.ifEmpty { local.plan },
            periods = periods,
            order = local.order.ifEmpty { incoming.order },
            issued = local.issued.ifEmpty { incoming.issued },
        )
    }

    private fun renew(local: LicenceState, incoming: LicenceState): LicenceState {
        // With no incoming period there is nothing to stack, so the local ledger is returned,
        // capped.
        val latest = incoming.periods.maxByOrNull { it.end } ?: return normalize(local)
        // The new period starts at the current expiry while that is later than the
        // incoming `issued` date (or, without one, the latest incoming period's
        // start); otherwise it starts at that date.
        val expiry = local.expiry()
        val issuedSafe = incoming.issued.takeIf { it.length >= 10 } ?: latest.start
        // For example, expiry 2024-06-10 and issued 2024-05-20 start the new period on 2024-06-10,
        // carrying over remaining time; an expiry of 2024-04-01 would start it on 2024-05-20.
        val start0 = if (expiry.length >= 10 && expiry.compareTo(issuedSafe) > 0)
            expiry else issuedSafe
        val plan = incoming.plan.ifEmpty { local.plan }
        val start = start0
        var end = addCycle(start, plan)
        val lend = latest.end
        // A computed cycle end earlier than the incoming period's own end is stretched to that
        // end.
        if (lend.length >= 10 && lend.compareTo(end) > 0) end = lend
        val pages = local.periods.map { Period(it.start, it.end, it.pages, it.used) }.toMutableList()
        // The stacked period takes the incoming pages and starts with used 0.
        pages.add(Period(start, end, latest.pages, 0))
        while (pages.size > MAX_PERIODS) pages.removeAt(0) // drop oldest, keep newest
        return LicenceState(
            plan = plan,
            periods = pages,
            order = incoming.order.ifEmpty { local.order },
            issued = incoming.issued.ifEmpty { local.issued },
        )
    }

    private fun addCycle(start: String, plan: String): String {
        if (start.length < 10) return start
        // A date that fails to parse returns start unchanged, so the period ends where it begins
        // unless the incoming end is later.
        return runCatching {
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val c = java.util.Calendar.getInstance().apply { time = fmt.parse(start)!! }
            // Text after the last underscore equal to annual adds 12 months; anything else,
            // including a plan with no underscore, adds 1. For example, 2024-03-15 on an annual
            // plan gives 2025-03-15.
            val annual = plan.substringAfterLast('_', "monthly") == "annual"
            c.add(java.util.Calendar.MONTH, if (annual) 12 else 1)
            fmt.format(c.time)
        }.getOrDefault(start)
    }

    /** Keep only the newest MAX_PERIODS, as copies. Non-mutating. */
    private fun normalize(state: LicenceState): LicenceState {
        val kept = state.periods.takeLast(MAX_PERIODS)
            .map { Period(it.start, it.end, it.pages, it.used) }.toMutableList()
        return state.copy(periods = kept)
    }
}
