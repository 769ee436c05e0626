/*
 * Holds the licence, day-pass snapshot and plan list as Compose-observable state read from their
 * stores, and derives the billing mode and page allowance from them. Any stored day snapshot, even
 * an expired one, puts billing into DAY ahead of an active licence period. Otherwise a current
 * period means LEGACY. consume and apply write through the stores and then call refresh, so after
 * them the fields match what is on disk. ensureDayActive and refreshDay suspend and reach DayPass
 * online, updating day and plans in place.
 */
package com.torvarel.app.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torvarel.app.licensing.DayPass
import com.torvarel.app.licensing.DayPassContract
import com.torvarel.app.licensing.DayPassStore
import com.torvarel.app.licensing.DayPlan
import com.torvarel.app.licensing.DaySnapshot
import com.torvarel.app.licensing.LicenceMerge
import com.torvarel.app.licensing.LicenceState
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.storage.LocalStats

/**
 * Состояние шелла: [licence] (лицензия по периодам), [day] (дневной пропуск) и [plans];
 * перечитываются из хранилищ при [refresh].
 */
class AppState(private val context: Context) {
    private companion object {
        /** Условный потолок страниц, когда ограничения нет. */
        @Deprecated("см. parseLimit()")
        const val UNLIMITED_PAGES = 100_000
    }

    /**
     * Assigned only by refresh, refreshDay and ensureDayActive, and observable so that composables
     * reading it recompose.
     */
    var licence: LicenceState? by mutableStateOf(LicenceStore.load(context))
        private set
    var day: DaySnapshot? by mutableStateOf(DayPassStore.load(context))
        private set
    var plans: List<DayPlan> by mutableStateOf(DayPassStore.loadPlans(context))
        private set

    /**
     * All period lookups use this day, so active, capacity, consume and ensureDayActive pick the
     * same current period.
     */
    private fun trustedDay() = LicenceStore.trustedToday(context)

    val active: Boolean get() = licence?.current(trustedDay()) != null
    /** День живёт независимо от лицензии по периодам: можно иметь обе сущности одновременно,
     * день тогда имеет приоритет (см. [billing]). */
    val dayMode: Boolean get() = day != null
    /**
     * dayMode only checks that a snapshot exists, while this also requires its window to be active
     * now.
     */
    val dayActive: Boolean get() = day?.activeNow() ?: false
    val daysRemaining: Int get() = day?.daysRemaining ?: 0
    val daysTotal: Int get() = day?.daysTotal ?: 0
    val nextExpireAt: Long get() = day?.nextExpireAt ?: 0
    val expiringDays: Int get() = day?.expiringDays ?: 0

    val billing: Billing
        get() = when {
            // With an expired day snapshot and an active licence, billing is still DAY, so
            // capacity is the page ceiling rather than the licence remainder.
            dayMode -> Billing.DAY
            active -> Billing.LEGACY
            else -> Billing.NONE
        }

    fun capacity(): Int = when (billing) {
        Billing.DAY -> UNLIMITED_PAGES
        // This is the remainder of the current period, or 0 when there is no licence or no current
        // period.
        Billing.LEGACY -> licence?.remaining(trustedDay()) ?: 0
        Billing.NONE -> 0
    }

    /**
     * Сколько страниц отправлять на парсинг: для лицензии по периодам — её остаток,
     * иначе без ограничения. Блокирует парсинг только [canParse].
     */
    fun parseLimit(): Int = when (billing) {
        // Only LEGACY is capped. DAY and NONE both get the ceiling, and canParse alone decides
        // whether parsing may proceed.
        Billing.LEGACY -> capacity()
        else -> UNLIMITED_PAGES
    }

    /**
     * DAY and NONE always pass. LEGACY blocks only when the current period has no pages left.
     */
    fun canParse(): Boolean = billing != Billing.LEGACY || capacity() > 0

    /** Перечитать состояние с диска. */
    fun refresh() {
        licence = LicenceStore.load(context)
        day = DayPassStore.load(context)
        plans = DayPassStore.loadPlans(context)
    }

    /** После парсинга: списать страницы с текущего периода лицензии; для дня и без оплаты
     * только пишется статистика. */
    fun consume(pages: Int) {
        when (billing) {
            Billing.DAY, Billing.NONE -> Unit
            Billing.LEGACY -> {
                val lic = licence
                val period = lic?.current(trustedDay())
                if (lic != null && period != null) {
                    // The period object belongs to licence, so it is changed in place and the
                    // whole licence is saved. For example, used 10 plus 3 pages gives 13.
                    period.used += pages
                    LicenceStore.save(context, lic)
                }
            }
        }
        // Usage statistics are recorded in every billing mode, and refresh then reloads the
        // in-memory state from the stores.
        LocalStats.recordUsage(context, pages)
        refresh()
    }

    /** Перечитать день онлайн (для статуса) и обновить планы. */
    suspend fun refreshDay() {
        day = DayPass.refresh(context)
        plans = DayPassStore.loadPlans(context)
    }

    /**
     * Гарантирует активное окно дня перед парсингом.
     *
     * Если день локально активен — проверка пройдена без сети. Иначе пробуем онлайн-активацию.
     * Заказ не найден/нет дней/не тот компьютер → [DayGate.NO_DAYS], оплата в процессе →
     * [DayGate.PENDING], прочие ошибки → [DayGate.OFFLINE].
     */
    suspend fun ensureDayActive(): DayGate {
        // When the stored snapshot is already active, it is adopted and the check returns without
        // any network call.
        DayPassStore.load(context)?.takeIf { it.activeNow() }?.let {
            day = it
            return DayGate.OK
        }
        // Без пригодного machine-id активация невозможна — сразу NO_DAYS.
        if (!DayPassContract.isMachineUsable(
                MachineCode.formatted(context))) return DayGate.NO_DAYS
        val act = DayPass.activate(context)
        // When activation returns no snapshot, the previous day is kept, so a still-valid local
        // window can still yield OK below.
        day = act.snapshot ?: day
        return when {
            // An active day wins over any error code the activation reported.
            day?.activeNow() == true -> DayGate.OK
            act.error == "machine_mismatch" -> DayGate.NO_DAYS
            act.error == "pending" -> DayGate.PENDING
            // Заказ не дневной: пропускаем, если есть активный период лицензии.
            act.error == "not_day_order" ->
                if (licence?.current(
                        LicenceStore.trustedToday(context)) != null) DayGate.OK
                else DayGate.NO_DAYS
            act.error == "no_machine" -> DayGate.NO_DAYS
            act.error == "order_not_found" -> DayGate.NO_DAYS
            act.error == "no_days" -> DayGate.NO_DAYS
            else -> DayGate.OFFLINE
        }
    }

    /** Слить свежий статус с сохранённой лицензией, снять совпавший ожидающий заказ и перечитать состояние. */
    fun apply(state: LicenceState) {
        // Falls back to the stored licence when none is held in memory, so the merge always starts
        // from saved data.
        val existing = licence ?: LicenceStore.load(context)
        LicenceStore.save(context, LicenceMerge.merge(existing, state))
        // The pending order is cleared only when the status carries a non-empty order equal to it.
        if (state.order.isNotEmpty() && state.order == LicenceStore.pendingOrder(context)) {
            LicenceStore.clearPendingOrder(context)
        }
        refresh()
    }
}
