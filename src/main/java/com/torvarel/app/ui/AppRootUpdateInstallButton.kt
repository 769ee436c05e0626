/*
 * The install-permission prompt's way out without the permission: closes the prompt and opens
 * the update package's address in the browser.
 */
package com.torvarel.app.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n
import com.torvarel.app.update.UpdateInfo

@Composable
internal fun AppRootUpdateInstallButton(
    lang: AppLang,
    info: UpdateInfo?,
    context: Context,
    showInstallPermission: MutableState<Boolean>,
) {
        // The dialog closes even when info is null, and then nothing opens.
        TextButton(onClick = {
            showInstallPermission.value = false
            if (info != null) openWebsite(context, info.url)
        }) { Text(I18n.t(lang, "update_website"), color = Pal.muted) }
    }
