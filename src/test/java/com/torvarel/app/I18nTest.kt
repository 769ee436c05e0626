/*
 * I18n's lookup order: the chosen language's table, then English, then the key itself.
 */
package com.torvarel.app

import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import org.junit.Assert.assertEquals
import org.junit.Test

class I18nTest {
    @Test
    fun looksUpChosenThenEnglishThenKey() {
        assertEquals("Konvertieren", I18n.t(AppLang.DE, "tab_convert"))
        // The German table has no day_pass entry, so English answers.
        assertEquals("Day Pass", I18n.t(AppLang.DE, "day_pass"))
        assertEquals("no_such_key", I18n.t(AppLang.JA, "no_such_key"))
        assertEquals("3/5 done", I18n.f(AppLang.EN, "parsed_progress", 3, 5))
    }
}
