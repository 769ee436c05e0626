/*
 * Checks a licence code offline and returns null if any check fails. It base32-decodes the body,
 * splits it at the first zero byte into a JSON payload and a signature, and checks that signature
 * with SHA256withECDSA and the bundled public key. Only then are the payload fields checked,
 * including an optional machine binding compared against MachineCode. The result is a LicenceState
 * holding one Period with nothing used yet.
 */
package com.torvarel.app.licensing

import android.content.Context
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import org.json.JSONObject

/** Offline verification of TORVAREL1- licence codes. */
object LicenceVerifier {

    fun verify(context: Context, code: String): LicenceState? {
        val body = code.trim().removePrefix("TORVAREL1-")
        val data = base32Decode(body)
        val nul = data.indexOf(0)
        // indexOf gives -1 when there is no zero byte and 0 when the payload would be empty, so
        // both cases reject the code; everything after the separator is taken as the signature.
        if (nul <= 0) return null
        val payload = data.copyOfRange(0, nul)
        val signature = data.copyOfRange(nul + 1, data.size)

        val pem = context.assets.open("keys/licence_public.pem").readBytes()
        val pub = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(pemToDer(pem)))
        val sig = Signature.getInstance("SHA256withECDSA")
        sig.initVerify(pub)
        sig.update(payload)
        // The signature covers the raw payload bytes, so the JSON is parsed only after it
        // verifies.
        if (!sig.verify(signature)) return null

        val json = JSONObject(String(payload, Charsets.UTF_8))
        if (json.optInt("v", 0) != 1) return null
        val machine = json.optString("machine", "")
        // An empty machine field leaves the licence unbound; otherwise it must equal the dashed
        // code, matched case-insensitively only on the licence side.
        if (machine.isNotEmpty() && machine.uppercase() != MachineCode.formatted(context)) return null

        val plan = json.optString("plan", "")
        val pages = json.optInt("pages", 0)
        val expires = json.optString("expires", "")
        // expires is checked only for a length of at least ten characters, the size of a
        // yyyy-MM-dd date; its content is not parsed here.
        if (pages <= 0 || expires.length < 10) return null
        val order = json.optString("order", "")
        val issued = json.optString("issued", "")
        // Only a plain date is trusted from "issued" - anything else falls back to today.
        val issuedDate = if (issued.length >= 10 && issued[4] == '-' && issued[7] == '-')
            issued.take(10) else java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            .format(java.util.Date())
        return LicenceState(plan, mutableListOf(Period(issuedDate, expires, pages = pages, used = 0)), order, issuedDate)
    }

    private fun pemToDer(pem: ByteArray): ByteArray {
        val s = String(pem)
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT)
    }

    private fun base32Decode(input: String): ByteArray {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        // Characters outside the alphabet, such as '-' separators or '=' padding, are dropped, and
        // lowercase input is accepted.
        val s = input.uppercase().filter { it in alphabet }
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in s) {
            // Each character adds 5 bits, and once 8 are buffered the top byte is written and only
            // the leftover low bits are kept. For example, 8 characters (40 bits) give 5 bytes,
            // and trailing bits fewer than 8 are discarded.
            buffer = (buffer shl 5) or alphabet.indexOf(c)
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((buffer shr bits) and 0xFF)
                buffer = buffer and ((1 shl bits) - 1)
            }
        }
        return out.toByteArray()
    }
}
