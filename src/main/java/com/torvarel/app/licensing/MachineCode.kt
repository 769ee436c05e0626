/*
 * Derives a per-device code by taking SHA-256 over the ANDROID_ID, a hash of the app's first
 * signing certificate and a fixed suffix. It keeps the first 8 bytes as 16 uppercase hex
 * characters, or splits them into four dash-separated groups. LicenceVerifier compares
 * machine-bound licences against the grouped form.
 */
package com.torvarel.app.licensing

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/** Machine code: hash of Settings.Secure.ANDROID_ID + signing hash. */
object MachineCode {
    fun raw(context: Context): String {
        val androidId = try {
            // A missing or unreadable ID becomes an empty string, so hashing still succeeds
            // without a device component.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (_: Throwable) { "" }
        val sigHash = signingHash(context)
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$androidId|$sigHash|torvarel-android-v1".toByteArray())
        // first 8 bytes, 16 hex chars
        return digest.take(8).joinToString("") { "%02X".format(it) }
    }

    /**
     * The 16 hex characters chunked by four give, for example, 0123456789ABCDEF as
     * 0123-4567-89AB-CDEF.
     */
    fun formatted(context: Context): String =
        raw(context).chunked(4).joinToString("-")

    /**
     * Any failure during lookup returns the fixed string nosig, while a missing signer hashes an
     * empty array.
     */
    private fun signingHash(ctx: Context): String = try {
        val pm = ctx.packageManager
        val info = if (Build.VERSION.SDK_INT >= 28) {
            pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
        }
        val bytes: ByteArray = if (Build.VERSION.SDK_INT >= 28) {
            // signingInfo may be null; no fallback to the deprecated signatures array.
            info.signingInfo?.apkContentsSigners?.firstOrNull()?.toByteArray() ?: ByteArray(0)
        } else {
            @Suppress("DEPRECATION")
            info.signatures?.firstOrNull()?.toByteArray() ?: ByteArray(0)
        }
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    } catch (_: Throwable) { "nosig" }
}
