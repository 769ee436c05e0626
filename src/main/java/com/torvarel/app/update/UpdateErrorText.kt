package com.torvarel.app.update

import java.util.Locale

/**
 * Maps raw exception messages from the download / verify pipeline to
 * friendly copy.
 */
internal object UpdateErrorText {
    fun of(message: String?, sizeBytes: Long): String {
        val raw = message.orEmpty()
        return when {
            raw.isBlank() -> "Download failed. Please retry."
            // Exact match on the no_space marker. For example, 52428800 bytes gives "50.0 MB
            // required".
            raw == UpdateChecker.ERR_NO_SPACE -> "Not enough space. ${mb(sizeBytes)} required."
            raw.startsWith("HTTP", ignoreCase = true) -> "Download server unavailable."
            raw.contains("SHA", ignoreCase = true) ||
                raw.contains("empty package", ignoreCase = true) ->
                "Package verification failed."
            else -> "Download paused. Check your connection."
        }
    }

    /** Formatted size for the "required" message; empty when unknown. */
    fun mb(bytes: Long): String {
        // A size of zero or less counts as unknown.
        if (bytes <= 0) return ""
        // Locale.US keeps the decimal point as "." in every locale.
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
    }
}
