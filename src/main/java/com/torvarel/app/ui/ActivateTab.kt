/*
 * The Activate tab: the Day Pass and licence chips, a pending order to retry, the device code to
 * copy, and the Day Pass plans with the Buy button that opens the checkout. The plans are
 * refreshed from the server whenever the tab opens; when another screen sends the user here to
 * buy (AppEvents.focusCheckout) the tab scrolls down to the plans unless the user touched it.
 */
package com.torvarel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.licensing.DayPass
import com.torvarel.app.licensing.DayPassContract
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.licensing.MachineCode
import kotlinx.coroutines.launch

/**
 * Builds the tab from AppState (its plans, active flag and Day Pass) and from state remembered
 * here: the chosen plan code, the bottom message, the retry flag and whether the user has touched
 * the scroll area. The retry and checkout calls report their outcome back through the lambdas that
 * set msg.
 */
@Composable
internal fun ActivateTab(state: AppState, lang: MutableState<AppLang>, tab: MutableState<Int>) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val l = lang.value
    val scroll = rememberScrollState()
    // Set through ActivateScreenPointerInput on the scrolling column, and read by the focus-scroll
    // effect below.
    val userTouched = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf<String?>(null) }
    // Nothing in this tab sets it back to false; it is handed to activateOrder together with the
    // message setter.
    val retrying = remember { mutableStateOf(false) }
    // The choice is kept as a plan code rather than a plan object. It therefore still matches
    // after the plan list is refreshed.
    val selectedCode = remember { mutableStateOf(DayPass.DEFAULT_PLAN_CODE) }
    // Remembered without keys, so the device code is formatted once while the tab stays composed,
    // not on every recomposition. A blank result is shown in the danger colour with the no-machine
    // text.
    val machine = remember { MachineCode.formatted(context) }

    // With a Unit key this runs each time the tab enters composition. AppRoot composes only the
    // current tab, so that happens on every switch to this tab.
    LaunchedEffect(Unit, block = ActivateScreenRefreshDay(state))
    // Reading focusCheckout here subscribes the tab to it. The effect below restarts whenever the
    // flag changes. It gets a lambda that lowers the flag, so a later request can raise it again
    // and start a new scroll.
    val focus = AppEvents.focusCheckout.value
    LaunchedEffect(focus, block = ActivateScreenFocusScroll(focus, scroll, { AppEvents.focusCheckout.value = false }, userTouched))

    // The pending order lives in LicenceStore, which is not observable: it is read again on every
    // recomposition. Reading pendingReturn makes a payment return recompose this tab; the order is
    // saved before handlePaymentReturn first suspends, so it is there by the next frame.
    AppEvents.pendingReturn.value
    val pendingOrder = LicenceStore.pendingOrder(context)
    val plans = state.plans
    // Falls back to the first plan when the stored code is not in the list. For example, with
    // plans A and B and "C" stored, chosen is A and A's card is drawn selected. It is null only
    // when there are no plans, which disables Buy.
    val chosen = plans.firstOrNull { it.code == selectedCode.value } ?: plans.firstOrNull()

    Box(Modifier.fillMaxSize()) {
        // The pointer input sits before verticalScroll in the chain. It is therefore attached
        // around the whole scrolling area.
        Column(
            Modifier.fillMaxSize().pointerInput(Unit, ActivateScreenPointerInput(userTouched))
                .verticalScroll(scroll).padding(horizontal = 18.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column {
                Text(I18n.t(l, "activate_title"), color = Pal.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(I18n.t(l, "activate_sub"), color = Pal.muted, fontSize = 13.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DayPassChip(state, l)
                // The active chip appears only while state.active is true; the other two chips
                // always show.
                if (state.active) StatusChip(I18n.t(l, "chip_active"), Pal.teal)
                StatusChip(I18n.t(l, "chip_secure"), Pal.muted)
            }

            // The card appears only while LicenceStore holds a non-blank order id.
            if (pendingOrder.isNotBlank()) {
                SectionCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            I18n.f(l, "pending_resume", pendingOrder), color = Pal.Warm, fontSize = 13.sp,
                            modifier = Modifier.weight(1f),
                        )
                        // While the retry is in flight the button is faded and ignores taps.
                        OutlineButton(I18n.t(l, "retry"), Modifier.height(36.dp).alpha(if (retrying.value) 0.4f else 1f)) {
                            if (!retrying.value) {
                                retrying.value = true
                                // Clearing the old message first means the next message shown is
                                // the retry's own outcome.
                                msg.value = null
                                scope.launch { activateOrder(context, pendingOrder, state, { msg.value = it }, l, retrying) }
                            }
                        }
                    }
                }
            }

            SectionCard {
                Text(I18n.t(l, "machine_label"), color = Pal.faint, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        machine.ifBlank { I18n.t(l, "msg_no_machine") },
                        color = if (machine.isBlank()) Pal.danger else Pal.teal,
                        fontSize = if (machine.isBlank()) 13.sp else 15.sp, maxLines = 1,
                        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    OutlineButton(I18n.t(l, "machine_copy"), Modifier.height(36.dp)) {
                        // The same usability check guards Buy as well, so an unusable code is
                        // never copied to the clipboard or sent to checkout.
                        if (!DayPassContract.isMachineUsable(machine)) {
                            msg.value = I18n.t(l, "msg_no_machine")
                        } else {
                            clipboard.setText(AnnotatedString(machine))
                            msg.value = I18n.t(l, "machine_copied")
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Text(I18n.t(l, "machine_hint"), color = Pal.muted, fontSize = 12.sp)
            }

            Text(I18n.t(l, "plans_title"), color = Pal.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The card whose plan equals chosen is drawn selected. Tapping a card stores that
            // plan's code.
            plans.forEach { plan ->
                DayPlanCard(plan, plan == chosen, l) { selectedCode.value = plan.code }
            }
            Text(I18n.t(l, "plan_validity_note"), color = Pal.faint, fontSize = 11.5.sp)
            AccentButton(I18n.t(l, "cta_buy"), enabled = chosen != null) {
                // The button is already disabled without a plan, but the lambda uses the chosen
                // value captured in this composition, so the null check is repeated here.
                val plan = chosen ?: return@AccentButton
                if (!DayPassContract.isMachineUsable(machine)) {
                    msg.value = I18n.t(l, "msg_no_machine")
                    return@AccentButton
                }
                msg.value = null
                // The scope comes from rememberCoroutineScope, so leaving the tab cancels a
                // checkout that is still starting.
                scope.launch { startCheckout(context, l, { msg.value = it }, plan, machine) }
            }
            // The bottom padding grows to 56dp while a message shows. This lets the floating
            // message box sit below this note at the end of the scroll instead of covering it.
            Text(
                I18n.t(l, "secure_note"), color = Pal.faint, fontSize = 11.sp,
                modifier = Modifier.fillMaxWidth().padding(bottom = if (msg.value != null) 56.dp else 8.dp),
            )
        }
        // Messages stay in view at the bottom, wherever the tab is scrolled.
        msg.value?.let {
            // Placed after the Column in the same Box, so it is drawn on top of the scrolled
            // content. It stays until a later action clears or replaces msg.
            Text(
                it, color = Pal.text, fontSize = 13.sp,
                modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp)).background(Pal.tile).padding(12.dp),
            )
        }
    }
}
