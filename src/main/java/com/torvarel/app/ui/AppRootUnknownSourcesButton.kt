/*
 * The install-permission prompt's Allow button: opens the system screen that lets this app install
 * packages, and remembers that the app waits for that permission.
 */
package com.torvarel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.torvarel.app.i18n.AppLang
import com.torvarel.app.i18n.I18n

@Composable
internal fun AppRootUnknownSourcesButton(lang: AppLang, context: Context, waitingPermission: MutableState<Boolean>) {
        // waitingPermission is set before launching, so it stays true even if the settings screen
        // fails to open.
        TextButton(
            onClick = {
                waitingPermission.value = true
                runCatching {
                    // runCatching drops any exception from startActivity, so a missing settings
                    // screen does nothing.
                    context.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${context.packageName}"),
                        )
                    )
                }
            },
        ) { Text(I18n.t(lang, "update_allow"), color = Pal.teal, fontWeight = FontWeight.SemiBold) }
    }
