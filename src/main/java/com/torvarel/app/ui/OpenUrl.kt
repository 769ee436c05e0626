/*
 * Opens a web address in the browser; openUrl also tells the user when no browser opens.
 */
package com.torvarel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

/** Returns whether a browser opened. */
internal fun openWebsite(context: Context, url: String): Boolean = runCatching {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    true
}.getOrDefault(false)

internal fun openUrl(context: Context, url: String, lang: AppLang) {
    if (!openWebsite(context, url)) {
        Toast.makeText(context, I18n.t(lang, "open_browser_failed"), Toast.LENGTH_SHORT).show()
    }
}
