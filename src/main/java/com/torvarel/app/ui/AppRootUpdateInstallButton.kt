package com.torvarel.app.ui

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvarel.app.update.UpdateInfo

@Composable
private fun AppRootUpdateInstallButton(
    info: UpdateInfo?,
    context: Context,
    showInstallPermission: MutableState<Boolean>,
) {
        // The dialog closes even when info is null, and then nothing opens.
        TextButton(onClick = {
            showInstallPermission.value = false
            if (info != null) openWebsite(context, info.url)
        }, content = {})
    }
