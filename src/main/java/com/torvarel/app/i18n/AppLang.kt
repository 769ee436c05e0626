/*
 * Maps a stored language code or the device locale onto one of a fixed set of UI languages.
 * Anything unrecognised falls back to English.
 */
package com.torvarel.app.i18n

import java.util.Locale

/**
 * The languages the app UI is offered in. [code] is the stored locale tag,
 * [short] a compact badge and [label] the display name.
 */
enum class AppLang(val code: String, val short: String, val label: String) {
    EN      ("en", "EN", "English"),
    ZH_CN   ("zh_CN", "中", "Chinese (Simplified)"),
    ZH_TW   ("zh_TW", "繁", "Chinese (Traditional)"),
    ES      ("es", "ES", "Spanish"),
    /**
     * FR stores the Canadian tag while FR_FR stores the France tag, and both share the "FR" badge,
     * so short alone cannot tell them apart.
     */
    FR      ("fr_CA", "FR", "French (Canada)"),
    FR_FR   ("fr_FR", "FR", "French (France)"),
    PT_BR   ("pt_BR", "PT", "Portuguese (Brazil)"),
    DE      ("de_DE", "DE", "German"),
    JA      ("ja_JP", "JA", "Japanese");

    companion object {
        /**
         * Matching is exact on code, so null, unknown or differently written tags such as "zh-CN"
         * all resolve to EN.
         */
        fun from(code: String?): AppLang = values().firstOrNull { it.code == code } ?: EN

        /** Default derived from the system locale: zh-TW/HK/MO->zh_TW, other zh->zh_CN,
         *  es->es, fr-CA->fr_CA, other fr->fr_FR, pt->pt_BR, de->de_DE, ja->ja_JP, else en. */
        fun fromSystem(): AppLang {
            val loc = Locale.getDefault()
            val lang = loc.language.lowercase()
            val country = loc.country.uppercase()
            return when {
                // The regional zh check must stay above the plain zh check, or zh-TW would be
                // caught as ZH_CN.
                lang == "zh" && country in setOf("TW", "HK", "MO") -> ZH_TW
                lang == "zh" -> ZH_CN
                lang == "es" -> ES
                lang == "fr" && country == "CA" -> FR
                lang == "fr" -> FR_FR
                lang == "pt" -> PT_BR
                lang == "de" -> DE
                lang == "ja" -> JA
                else -> EN
            }
        }
    }
}
