package com.torvarel.app.licensing

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Free-trial page allowance (10 pages).
 *
 * The used-page count is written next to an HMAC keyed by the machine code.
 * No MAC yet means a fresh trial; a MAC that does not match the stored count
 * voids the trial instead of resetting it.
 */
object TrialLedger {
    const val TRIAL_PAGES = 10
    private const val PREFS = "torvarel_trial_v2"
    private const val KEY_USED = "used"
    private const val KEY_MAC = "mac"

    private fun macKey(context: Context): ByteArray {
        val raw = MachineCode.raw(context) + "|torvarel-trial-v1"
        return MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
    }

    private fun sign(context: Context, used: Int): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(macKey(context), "HmacSHA256"))
        return Base64.encodeToString(
            mac.doFinal("trial:$used".toByteArray()),
            Base64.NO_WRAP
        )
    }

    fun used(context: Context): Int {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!sp.contains(KEY_MAC)) return 0
        val value = sp.getInt(KEY_USED, 0)
        if ((sp.getString(KEY_MAC, "") ?: "") != sign(context, value)) {
            return TRIAL_PAGES
        }
        return value.coerceIn(0, TRIAL_PAGES)
    }

    fun remaining(context: Context): Int = (TRIAL_PAGES - used(context)).coerceAtLeast(0)

    fun consume(context: Context, pages: Int): Int {
        val newUsed = (used(context) + pages).coerceAtMost(TRIAL_PAGES)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_USED, newUsed)
            .putString(KEY_MAC, sign(context, newUsed))
            .apply()
        return (TRIAL_PAGES - newUsed).coerceAtLeast(0)
    }

    fun void_(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_USED, TRIAL_PAGES)
            .putString(KEY_MAC, sign(context, TRIAL_PAGES))
            .apply()
    }
}
