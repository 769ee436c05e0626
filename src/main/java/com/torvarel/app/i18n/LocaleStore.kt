/*
 * Keeps the chosen language code in private shared preferences and reads it back, using the system
 * locale when nothing has been saved.
 */
package com.torvarel.app.i18n

import android.content.Context

/**
 * Persists which language the user picked; without a stored choice the
 * system locale decides.
 */
object LocaleStore {
    private const val PREFS = "torvarel_locale"
    private const val KEY = "lang"

    fun load(context: Context): AppLang {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A stored but unrecognised code becomes EN through AppLang.from, not the system default.
        return sp.getString(KEY, null)?.let { AppLang.from(it) } ?: AppLang.fromSystem()
    }

    fun save(context: Context, lang: AppLang) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, lang.code).apply()
    }
}
