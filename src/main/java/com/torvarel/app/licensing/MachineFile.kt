package com.torvarel.app.licensing

import android.content.Context
import android.util.Base64
import java.io.File
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Machine request file (.stmkey): JSON { v, kind, blob }, blob in base64url.
 * The blob: RSA-OAEP-SHA1 wrapped 32-byte symmetric key ++ nonce(12) ++ AES-256-GCM ciphertext ++ tag(16).
 */
object MachineFile {

    /** Builds the request file in filesDir/machine/ and returns it. */
    fun build(context: Context): File {
        val pem = context.assets.open("keys/machine_rsa_public.pem").readBytes()
        val der = pemToDer(pem)
        val pub: PublicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(der))

        // random 256-bit symmetric key
        val sym = ByteArray(32).also { SecureRandom().nextBytes(it) }

        // wrap the symmetric key with RSA OAEP SHA-1 / MGF1 SHA-1
        val wrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
        wrap.init(Cipher.ENCRYPT_MODE, pub)
        // The wrapped key is as long as the RSA modulus in bytes. A reader splits the blob as
        // wrapped key, 12-byte nonce, ciphertext, last 16 bytes as tag.
        val wrapped = wrap.doFinal(sym)

        // the request inside (encrypted)
        val inner = JSONObject()
            .put("machine_id", MachineCode.formatted(context))
            .put("fp", MachineCode.raw(context))
            .put("platform", "android")
            .put("created", java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US)
                .format(java.util.Date()))
            .toString()
        // A fresh key and nonce are drawn for every file, so a nonce never repeats under one GCM
        // key.
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val gcm = Cipher.getInstance("AES/GCM/NoPadding")
        // The 128-bit tag length is what makes the 16 in tagStart correct; change both together.
        gcm.init(Cipher.ENCRYPT_MODE, SecretKeySpec(sym, "AES"), GCMParameterSpec(128, nonce))
        val ctAndTag = gcm.doFinal(inner.toByteArray())
        // AES/GCM returns the ciphertext with the 16-byte tag appended; split it and
        // concatenate again in the same order (ciphertext ++ tag).
        val tagStart = ctAndTag.size - 16
        val ct = ctAndTag.copyOfRange(0, tagStart)
        val tag = ctAndTag.copyOfRange(tagStart, ctAndTag.size)

        val zk = wrapped + nonce + ct + tag
        // URL-safe, unpadded and unwrapped, so the blob fits in one JSON string. A decoder must
        // accept input without padding.
        val blobB64 = Base64.encodeToString(
            zk, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        val file = JSONObject()
            .put("v", "TORVAREL-ENV1")
            .put("kind", "request")
            .put("blob", blobB64)
            .toString()

        // An existing directory is fine; the mkdirs result is not checked.
        val dir = File(context.filesDir, "machine").apply { mkdirs() }
        val stamp = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        // The name carries only the date, so a second build on the same day overwrites the earlier
        // file.
        val out = File(dir, "TorvaRel-Machine-$stamp.stmkey")
        out.writeText(file)
        return out
    }

    private fun pemToDer(pem: ByteArray): ByteArray {
        val body = String(pem)
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")
        return Base64.decode(body, Base64.DEFAULT)
    }
}
