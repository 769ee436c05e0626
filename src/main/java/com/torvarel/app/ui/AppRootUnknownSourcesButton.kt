package com.torvarel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun BoxScope.AppRootUnknownSourcesButton(context: Context, waitingPermission: MutableState<Boolean>) {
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
            content = {},
        )
    }
