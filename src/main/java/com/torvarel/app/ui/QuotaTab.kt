/*
 * The Quota tab: the Day Pass state (refreshed from the server when the tab is shown), a
 * licence's remaining pages and expiry, the pages converted today, six months of usage as bars,
 * and the manual update check. View plans and Renew send the user to the Activate tab's plans.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.storage.LocalStats
import com.torvarel.app.update.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The state, licence and LocalStats figures are read directly during composition and are not held
 * in Compose state. Only the Day Pass refresh runs as an effect.
 */
@Composable
internal fun QuotaTab(
    state: AppState,
    lang: MutableState<AppLang>,
    tab: MutableState<Int>,
    scope: CoroutineScope,
    checkNote: MutableState<String?>,
    currentVersion: String,
    updateInfo: MutableState<UpdateInfo?>,
    showUpdatePrompt: MutableState<Boolean>,
) {
    val context = LocalContext.current
    val l = lang.value
    // The effect is keyed on tab.value. It runs once when the tab enters composition and again
    // each time the selected tab changes while it stays composed.
    LaunchedEffect(tab.value) { refreshDayOffFirstTab(state, tab) }
    // AppEvents.focusCheckout is raised before switching to tab 1 (Activate). That tab can then
    // see that it was opened to show the plans.
    val toPlans = {
        AppEvents.focusCheckout.value = true
        tab.value = 1
    }
    // Locale.US keeps the digits ASCII. This one formatter both prints the Day Pass expiry date
    // and parses the licence dates for the days-left count.
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Column {
            Text(I18n.t(l, "quota_title"), color = Pal.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(I18n.t(l, "quota_sub"), color = Pal.muted, fontSize = 13.sp)
        }

        val day = state.day
        SectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(I18n.t(l, "day_pass"), color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                DayPassChip(state, l)
            }
            Row(verticalAlignment = Alignment.Bottom) {
                Text(state.daysRemaining.toString(), color = Pal.teal, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                Text("  " + I18n.t(l, "days_unit_label"), color = Pal.muted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 7.dp))
            }
            val active = day?.activeDay
            // The first matching case wins. An active day shows its end time as HH:mm. Otherwise,
            // remaining days with a known next expiry show the count and date, and remaining days
            // alone show just the count. A day record with nothing left shows expired, and no
            // record at all shows none. Times are Unix seconds, hence the * 1000L, and are
            // formatted in the device's default time zone.
            Text(
                when {
                    state.dayActive && active != null ->
                        I18n.f(l, "quota_day_active", SimpleDateFormat("HH:mm", Locale.US).format(Date(active.expiresAt * 1000L)))
                    state.daysRemaining > 0 && state.nextExpireAt > 0 ->
                        I18n.f(l, "quota_day_expiry", state.daysRemaining, date.format(Date(state.nextExpireAt * 1000L)))
                    state.daysRemaining > 0 -> I18n.f(l, "days_value", state.daysRemaining)
                    day != null -> I18n.t(l, "quota_day_expired")
                    else -> I18n.t(l, "quota_day_none")
                },
                color = if (state.dayActive || state.daysRemaining > 0) Pal.text else Pal.Warm, fontSize = 13.sp,
            )
            // active?.unlimited == true treats a missing active day as not unlimited.
            if (state.dayActive && active?.unlimited == true) {
                Text(I18n.t(l, "quota_day_unlimited"), color = Pal.muted, fontSize = 12.sp)
            }
            Spacer(Modifier.height(10.dp))
            OutlineButton(I18n.t(l, "view_plans"), Modifier.height(38.dp), onClick = toPlans)
        }

        // Without a stored licence this card is left out entirely; the Day Pass card above stays.
        state.licence?.let { lic ->
            val today = LicenceStore.trustedToday(context)
            SectionCard {
                // A licence counts as live only when it has a current period for today and pages
                // left. Both checks use the same today from LicenceStore.trustedToday.
                if (lic.current(today) != null && lic.remaining(today) > 0) {
                    Text(I18n.f(l, "quota_active", lic.remaining(today).toString()), color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(10.dp))
                    Row {
                        // Both dates are yyyy-MM-dd; the end day itself still counts.
                        val left = runCatching {
                            ((date.parse(lic.expiry())!!.time - date.parse(today)!!.time) / 86_400_000L + 1).toInt()
                        }.getOrDefault(0)
                        // Worked example: when the expiry is the day after today, the difference
                        // is one day, plus one for the end day, so left is 2. If either date fails
                        // to parse, left is 0.
                        QuotaStat(I18n.t(l, "days_left_label"), I18n.f(l, "days_value", left), Modifier.weight(1f))
                        QuotaStat(I18n.t(l, "expiry_label"), lic.expiry(), Modifier.weight(1f))
                    }
                } else {
                    Text(I18n.t(l, "quota_empty_title"), color = Pal.Warm, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(I18n.t(l, "quota_empty"), color = Pal.muted, fontSize = 12.sp)
                }
                Spacer(Modifier.height(10.dp))
                OutlineButton(I18n.t(l, "renew"), Modifier.height(38.dp), onClick = toPlans)
            }
        }

        // The total sums the second value of each monthly pair. It therefore covers exactly the
        // months that UsageBars draws below.
        val months = LocalStats.monthlyUsage(context)
        SectionCard {
            Text(I18n.f(l, "quota_today", LocalStats.todayUsage(context)), color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(I18n.t(l, "usage_label"), color = Pal.faint, fontSize = 10.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.weight(1f))
                Text(I18n.f(l, "usage_total", months.sumOf { it.second }.toString()), color = Pal.muted, fontSize = 12.sp)
            }
            Spacer(Modifier.height(10.dp))
            UsageBars(months)
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlineButton(I18n.t(l, "check_update"), Modifier.height(38.dp)) {
                // true is passed only from this button. The outcome arrives through checkNote,
                // updateInfo and showUpdatePrompt.
                checkUpdate(scope, checkNote, currentVersion, updateInfo, showUpdatePrompt, true)
            }
            Spacer(Modifier.width(12.dp))
            // checkNote holds a translation key, not finished text. It is looked up in the current
            // language, so the note follows a language switch.
            checkNote.value?.let { Text(I18n.t(l, it), color = Pal.muted, fontSize = 12.sp, modifier = Modifier.weight(1f)) }
        }
        Spacer(Modifier.height(8.dp))
    }
}
