/*
 * The rules the Day Pass and the licence rest on: the day gate before an export, the licence
 * ledger's replay and renewal, the day snapshot's server-anchored clock, the back-date-proof
 * "today", and the offline check of a licence code's signature.
 */
package com.torvarel.app.activate

import android.app.Application
import android.content.Context
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torvarel.app.backendRule
import com.torvarel.app.licensing.DayPassStore
import com.torvarel.app.licensing.DaySnapshot
import com.torvarel.app.licensing.LicenceMerge
import com.torvarel.app.licensing.LicenceState
import com.torvarel.app.licensing.LicenceStore
import com.torvarel.app.licensing.LicenceVerifier
import com.torvarel.app.licensing.MachineCode
import com.torvarel.app.licensing.Period
import com.torvarel.app.net.Api
import com.torvarel.app.ui.AppState
import com.torvarel.app.ui.DayGate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowSystemClock
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class LicensingRulesTest {
    @get:Rule
    val backend = backendRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val day = 86_400_000L

    /** A day-pass body as the server sends it, with today's window ending at [expiresAt] (s). */
    private fun dayBody(serverTs: Long, expiresAt: Long) = JSONObject()
        .put("billing_mode", "day").put("days_remaining", 4).put("server_ts", serverTs)
        .put("active_day", JSONObject().put("expires_at", expiresAt))

    @Test
    fun ensureDayActiveAnswersEachGate() = runBlocking {
        val state = AppState(app)
        // No order: the stand-in has no days for this machine.
        assertEquals(DayGate.NO_DAYS, state.ensureDayActive())
        // An order whose payment has not come through.
        val ref = Api.createCheckout("day_10", MachineCode.formatted(app)).body!!.getString("ref")
        DayPassStore.saveOrder(app, ref)
        assertEquals(DayGate.PENDING, state.ensureDayActive())
        assertFalse(state.dayActive)
        // A stored window that is still open passes without the server (which would say pending).
        val now = System.currentTimeMillis() / 1000
        DayPassStore.saveSnapshot(app, dayBody(now, now + 3600))
        assertEquals(DayGate.OK, state.ensureDayActive())
        assertTrue(state.dayActive)
        // Once it has run out, the server is asked again.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        assertEquals(DayGate.PENDING, state.ensureDayActive())
        assertFalse(state.dayActive)
    }

    @Test
    fun licenceMergeReplaysTheSameOrderAndStacksARenewal() {
        val local = LicenceState("pro_monthly", listOf(Period("2024-05-10", "2024-06-10", 500, 40)), "A1", "2024-05-10")
        // The same order again (e.g. a second activation): no new period, used never goes down.
        val replay = LicenceMerge.merge(local, LicenceState("pro_monthly", listOf(Period("2024-05-10", "2024-06-10", 500, 25)), "A1", "2024-05-10"))
        assertEquals(listOf(Period("2024-05-10", "2024-06-10", 500, 40)), replay.periods)
        // A new order bought before expiry starts where the current period ends, for one cycle.
        val renew = LicenceMerge.merge(local, LicenceState("pro_monthly", listOf(Period("2024-05-20", "2024-06-20", 300, 0)), "B2", "2024-05-20"))
        assertEquals(listOf(Period("2024-05-10", "2024-06-10", 500, 40), Period("2024-06-10", "2024-07-10", 300, 0)), renew.periods)
        assertEquals("B2", renew.order)
        // An annual renewal after expiry starts at its issue date and runs twelve months.
        val annual = LicenceMerge.merge(local, LicenceState("pro_annual", listOf(Period("2024-08-01", "2024-08-01", 900, 0)), "C3", "2024-08-01"))
        assertEquals(Period("2024-08-01", "2025-08-01", 900, 0), annual.periods.last())
        // The ledger keeps the newest six periods.
        var ledger = local
        for (i in 1..7) ledger = LicenceMerge.merge(ledger, LicenceState("pro_monthly", listOf(Period("2024-05-10", "2024-06-10", i, 0)), "R$i", ""))
        assertEquals(listOf(2, 3, 4, 5, 6, 7), ledger.periods.map { it.pages })
        assertEquals(LicenceMerge.MAX_PERIODS, ledger.periods.size)
        assertEquals(40, local.periods[0].used)
    }

    @Test
    fun daySnapshotRunsOnTheServerClockNotTheWallClock() {
        val snap = DaySnapshot.parse(dayBody(1_700_000_000, 1_700_003_600)
            .put(DaySnapshot.KEY_SYNC_SERVER_MS, 1_700_000_000_000).put(DaySnapshot.KEY_SYNC_ELAPSED_MS, 5_000)
            .put("next_expire_at", 1_700_086_401))!!
        assertEquals(1_700_000_060_000, snap.effectiveNow(65_000))
        assertTrue(snap.activeNow(5_000 + 3_599_000))
        assertFalse(snap.activeNow(5_000 + 3_600_000))
        // Days to expiry round up: a day and a second is 2, exactly one day is 1.
        assertEquals(2, snap.expireInDays(5_000))
        assertEquals(1, snap.expireInDays(6_000))
        // After a reboot the elapsed clock restarts below the anchor: the time is unknown.
        assertFalse(snap.activeNow(4_000))
        assertNull(snap.expireInDays(4_000))
        // Without an anchor nothing is active, whatever the server time said.
        assertFalse(DaySnapshot.parse(dayBody(1_700_000_000, 4_000_000_000))!!.activeNow(5_000))
        // Stored, a window from 2020 is open for its hour after the save, though the wall clock is years on.
        DayPassStore.saveSnapshot(app, dayBody(1_577_836_800, 1_577_840_400))
        assertTrue(DayPassStore.load(app)!!.activeNow())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61))
        assertFalse(DayPassStore.load(app)!!.activeNow())
    }

    @Test
    fun trustedTodayNeverGoesBack() {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val prefs = app.getSharedPreferences("torvarel_licence", Context.MODE_PRIVATE)
        fun seen(wall: Long, elapsed: Long) =
            prefs.edit().putLong("seen_wall_ms", wall).putLong("seen_elapsed_ms", elapsed).commit()
        val now = System.currentTimeMillis()
        val elapsed = SystemClock.elapsedRealtime()
        assertEquals(fmt.format(Date(now)), LicenceStore.trustedToday(app))
        // Last seen three days ahead: the clock was set back since, the day stays ahead.
        seen(now + 3 * day, elapsed)
        assertEquals(fmt.format(Date(now + 3 * day)), LicenceStore.trustedToday(app))
        // Seen five days ago, eight days of uptime before now: the uptime carries it forward.
        seen(now - 5 * day, elapsed - 8 * day)
        assertEquals(fmt.format(Date(now + 3 * day)), LicenceStore.trustedToday(app))
        // After a reboot (uptime below the stored one) the stored time still holds.
        seen(now + 2 * day, elapsed + 10 * day)
        assertEquals(fmt.format(Date(now + 2 * day)), LicenceStore.trustedToday(app))
    }

    @Test
    fun licenceVerifierRefusesACodeSignedWithAnotherKey() {
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val payload = """{"v":1,"machine":"","plan":"pro_annual","pages":1000,"expires":"2099-12-31","order":"F1","issued":"2024-01-01"}"""
            .toByteArray()
        val sig = Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(payload); sign() }
        assertNull(LicenceVerifier.verify(app, "TORVAREL1-" + base32(payload + 0 + sig)))
    }

    private fun base32(bytes: ByteArray): String {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        val out = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) { bits -= 5; out.append(alphabet[(buffer shr bits) and 31]) }
            buffer = buffer and ((1 shl bits) - 1)
        }
        if (bits > 0) out.append(alphabet[(buffer shl (5 - bits)) and 31])
        return out.toString()
    }
}
